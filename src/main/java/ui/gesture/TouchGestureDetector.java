/*
 * Turns raw MotionEvents into drag, fling and pinch-scale callbacks on a TouchListener. create
 * picks the richest handler the SDK level supports and sets the shared listener. Each subclass
 * does its own step and then delegates upward: ScaleTouchHandler feeds the ScaleGestureDetector,
 * MultiTouchHandler tracks which pointer to read, and SingleTouchHandler applies slop, drag and
 * fling logic. The listener must be set before events arrive, which create ensures.
 */
package ui.gesture;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public abstract class TouchGestureDetector {

	public static class SingleTouchHandler extends TouchGestureDetector {

		/**
		 * Non-null only between DOWN and UP or CANCEL.
		 */
		public VelocityTracker velocityTracker;
		public float lastTouchX;
		public float lastTouchY;
		public final float touchSlop;
		public final float minFlingVelocity;
		/**
		 * Becomes true once movement reaches touchSlop, and stays true until the next DOWN.
		 */
		public boolean dragging;

		public SingleTouchHandler(Context context) {
			ViewConfiguration configuration = ViewConfiguration.get(context);
			minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
			touchSlop = configuration.getScaledTouchSlop();
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			// Compares the unmasked action, so pointer down and up events match no case here.
			// MultiTouchHandler handles those before delegating.
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					velocityTracker = VelocityTracker.obtain();
					velocityTracker.addMovement(ev);
					lastTouchX = getTouchX(ev);
					lastTouchY = getTouchY(ev);
					dragging = false;
					break;
				}
				case MotionEvent.ACTION_MOVE: {
					float x = getTouchX(ev);
					float y = getTouchY(ev);
					// lastTouch stays at the DOWN point until dragging starts. With a slop of 8,
					// DOWN at (100,100), a move to (105,100) gives 5 and no drag. A move to
					// (106,106) gives 8.49, so onDrag(6,6) fires and lastTouch becomes (106,106).
					float dx = x - lastTouchX, dy = y - lastTouchY;

					if (!dragging) {
						// Use Pythagoras to see if drag length is larger than
						// touch slop
						dragging = (float) Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
					}

					if (dragging) {
						listener.onDrag(dx, dy);
						lastTouchX = x;
						lastTouchY = y;

						// Moves before dragging starts are not added, so the velocity reflects
						// only the DOWN point and the drag motion.
						if (velocityTracker != null) {
							velocityTracker.addMovement(ev);
						}
					}
					break;
				}
				case MotionEvent.ACTION_CANCEL: {
					if (velocityTracker != null) {
						velocityTracker.recycle();
						velocityTracker = null;
					}
					break;
				}
				case MotionEvent.ACTION_UP: {
					if (dragging && velocityTracker != null) {
						lastTouchX = getTouchX(ev);
						lastTouchY = getTouchY(ev);

						// Compute velocity in pixels per second
						velocityTracker.addMovement(ev);
						// 1000 ms makes the velocities pixels per second.
						velocityTracker.computeCurrentVelocity(1000);

						final float vX = velocityTracker.getXVelocity(), vY = velocityTracker.getYVelocity();
						// With minFlingVelocity 50, vX=-400 and vY=30, the larger magnitude is
						// 400, so onFling receives (400,-30): the signs are opposite to the
						// finger's motion.
						if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
							listener.onFling(lastTouchX, lastTouchY, -vX, -vY);
						}
					}
					
					if (velocityTracker != null) {
						velocityTracker.recycle();
						velocityTracker = null;
					}
					break;
				}
			}
			// Always returns true, so the caller keeps receiving the rest of the gesture.
			return true;
		}

		public float getTouchX(MotionEvent ev) {
			return ev.getX();
		}

		public float getTouchY(MotionEvent ev) {
			return ev.getY();
		}

		@Override
		public boolean isScaling() {
			return false;
		}

	}

	@TargetApi(5)
	public static class MultiTouchHandler extends SingleTouchHandler {

		/**
		 * The pointer whose coordinates drive dragging. It is invalid between gestures.
		 */
		public int activePointerId = MotionEvent.INVALID_POINTER_ID;
		public int activePointerIndex = 0;

		public MultiTouchHandler(Context context) {
			super(context);
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			final int action = ev.getAction();
			switch (action & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN: {
					activePointerId = ev.getPointerId(0);
					break;
				}
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					activePointerId = MotionEvent.INVALID_POINTER_ID;
					break;
				case MotionEvent.ACTION_POINTER_UP: {
					// Extract the index of the pointer that left the touch
					// sensor
					final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
					final int pointerId = ev.getPointerId(pointerIndex);
					if (pointerId == activePointerId) {
						// This was our active pointer going up. 
						final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
						activePointerId = ev.getPointerId(newPointerIndex);
						lastTouchX = ev.getX(newPointerIndex);
						lastTouchY = ev.getY(newPointerIndex);
					}
					break;
				}
			}

			// The index of a pointer id can change between events, so it is looked up on every
			// event. After UP or CANCEL the id is invalid, and pointer id 0 is used.
			// findPointerIndex may return -1.
			activePointerIndex = ev.findPointerIndex(activePointerId != MotionEvent.INVALID_POINTER_ID ? activePointerId : 0);
			return super.onTouchEvent(ev);
		}

		@Override
		public float getTouchX(MotionEvent ev) {
			try {
				// An index of -1 makes getX(int) throw, and the catch falls back to the first
				// pointer's coordinates.
				return ev.getX(activePointerIndex);
			} catch (Exception e) {
				return ev.getX();
			}
		}

		@Override
		public float getTouchY(MotionEvent ev) {
			try {
				return ev.getY(activePointerIndex);
			} catch (Exception e) {
				return ev.getY();
			}
		}
	}

	@TargetApi(8)
	public static class ScaleTouchHandler extends MultiTouchHandler {

		public final ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// getScaleFactor is the change since the previous scale event, not the total since
				// the pinch began.
				listener.onScale2(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}

			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				// Returning true lets the detector begin tracking the pinch.
				return true;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {
			}
		};
		public final ScaleGestureDetector scaleDetector;

		public ScaleTouchHandler(Context context) {
			super(context);
			scaleDetector = new ScaleGestureDetector(context, scaleListener);
		}

		@Override
		public boolean isScaling() {
			return scaleDetector.isInProgress();
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			// The scale detector sees every event first, then the drag logic still runs, so a
			// pinch can also produce onDrag calls. Callers can use isScaling to tell these apart.
			scaleDetector.onTouchEvent(ev);
			return super.onTouchEvent(ev);
		}

	}

	/**
	 * Shared by all three handlers and assigned by create.
	 */
	public TouchListener listener;

	public static TouchGestureDetector create(Context context, TouchListener listener) {
		TouchGestureDetector touchHandler;
		final int sdkVersion = android.os.Build.VERSION.SDK_INT;
		// Pointer ids and indices arrived with API 5, and ScaleGestureDetector with API 8. So API
		// 30, for example, gets ScaleTouchHandler.
		if (sdkVersion < 5) {
			touchHandler = new SingleTouchHandler(context);
		} else if (sdkVersion < 8) {
			touchHandler = new MultiTouchHandler(context);
		} else {
			touchHandler = new ScaleTouchHandler(context);
		}
		touchHandler.listener = listener;
		return touchHandler;
	}

	/**
	 * Accepts MotionEvents
	 * 
	 * @param event
	 *            MotionEvent to process
	 * @return true if the event was processed and the detector wants to receive
	 *         the rest of the MotionEvents in this event stream
	 */
	public abstract boolean onTouchEvent(MotionEvent event);

	public abstract boolean isScaling();

	public static interface TouchListener {
		void onDrag(float dx, float dy);

		void onFling(float startX, float startY, float velocityX, float velocityY);

		void onScale2(float scaleFactor, float focusX, float focusY);
	}
}
