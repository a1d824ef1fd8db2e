/*
 * Scans a directory for media files off the main thread and lists them newest first, grouped under
 * headers that name the installed app each file belongs to. onResume and pull-to-refresh both call
 * loadVideos, which lists and sorts files on an io thread and then rebuilds sections on the main
 * thread in showScanResults. There, addPackageHeader inserts a header row whenever the package
 * changes. Tapping a header opens a bottom sheet of that folder's files, gathered recursively;
 * tapping a file plays it, a child tap exports it through backupVideo, and a long press offers
 * deletion.
 */
package com.cyrovia.md5.app.see_get.root;

import app.StringDecoder;
import app.cache.AssetInstaller;
import app.ffmpeg.runner.CommandRunner;
import app.files.PlayerLauncher;
import app.media.ffmpeg.MediaCommandBuilder;
import app.media.ffmpeg.PathUtils;
import app.util.IntentUtils;
import app.util2.AppConstants;
import app.util2.FileUtils;
import app.util2.LoadingDialog;
import app.util2.MimeTypeDetector;
import app.util2.AppSignature;
import app.util2.UiUtils;
import app.vip.VipTrialManager;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.adapter.ScanVideoAdapter;
import com.cyrovia.md5.app.see_get.LowVideoAdapter;
import com.cyrovia.md5.model.dao.entity.MySection;
import com.cyrovia.md5.util.HeaderItemDecoration;
import com.szn.xmt.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class RootScanFragment extends Fragment {
	public static final String TAG = StringDecoder.decode(new byte[]{}, new byte[]{});

	public View rootView;
	public SwipeRefreshLayout refreshLayout;
	public ScanVideoAdapter videoAdapter;
	/**
	 * Rows for the main list: header sections from addPackageHeader, interleaved with one file
	 * section per scanned file, in sorted order.
	 */
	public List<MySection> sections = new ArrayList<>();
	/**
	 * Base directory for loadVideos, and the prefix of every folder path built in showFolderSheet.
	 */
	public String rootPath = StringDecoder.decode(new byte[]{}, new byte[]{});
	/**
	 * Holds the latest loadVideos subscription, stored by startLoading, so onDestroy can cancel a
	 * scan that is still running.
	 */
	public Disposable disposable;
	public BottomSheetDialog bottomSheetDialog;

	/**
	 * Sorts in place, newest first, because the comparator compares the second file's time with
	 * the first's: times 100 and 200 come out as 200, 100. The list must hold only File objects
	 * and support set, which the Arrays.asList result from listAllFiles does.
	 */
	public static List sortByLastModified(List list) throws Exception {
		Collections.sort(list, (Comparator) (arg0, arg1) -> Long.compare(((File) arg1).lastModified(), ((File) arg0).lastModified()));
		return list;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_scan_video, container, false);
		refreshLayout = rootView.findViewById(R.id.refreshLayout);
		refreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
		RecyclerView recyclerView = rootView.findViewById(R.id.listview);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		videoAdapter = new ScanVideoAdapter(sections);
		recyclerView.setAdapter(videoAdapter);
		setEmptyView(videoAdapter);
		HeaderItemDecoration decoration = new HeaderItemDecoration(getContext(), LinearLayoutManager.VERTICAL, videoAdapter);
		decoration.setDrawable(getResources().getDrawable(R.drawable.divider, null));
		recyclerView.addItemDecoration(decoration);
		initListener();
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels a scan still in flight so its result is not delivered to this destroyed
		// fragment.
		if (disposable != null && !disposable.isDisposed())
			disposable.dispose();
	}

	private void hideRefreshing() throws Exception {
		refreshLayout.setRefreshing(false);
	}

	private void startLoading(Disposable disposable) throws Exception {
		this.disposable = disposable;
		refreshLayout.setRefreshing(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rescans on every resume, so files added or deleted while the screen was hidden show up
		// on return.
		loadVideos(rootPath);
	}

	public final void loadVideos(String path) {
		// Listing and sorting run on an io thread. doOnSubscribe starts the spinner and records
		// the Disposable, doFinally stops the spinner after success, error or disposal, and any
		// error is shown as a long toast with its message.
		Observable.<List<File>>create(emitter -> loadFiles(path, emitter))
			.map(RootScanFragment::sortByLastModified)
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.doFinally(this::hideRefreshing)
			.doOnSubscribe(this::startLoading)
			.subscribe(this::showScanResults, throwable -> UiUtils.showLongToast(throwable.getMessage()));
	}

	private void showScanResults(List files) throws Exception {
		// The list is rebuilt from scratch each time, so repeated refreshes do not stack old rows.
		sections.clear();
		String lastPkg = "";
		for (File file : (List<File>) files) {
			// A header is added for the first file, and then whenever a file's path no longer
			// contains the last package name. Headers therefore follow runs of consecutive files:
			// because files are sorted by time, a package whose files are interleaved with
			// another's gets one header per run.
			if (!TextUtils.isEmpty(lastPkg)) {
				if (!file.getAbsolutePath().contains(lastPkg)) {
					lastPkg = addPackageHeader(file);
				}
			} else {
				lastPkg = addPackageHeader(file);
			}
			sections.add(new MySection(file));
		}
		videoAdapter.notifyDataSetChanged();
	}

	public LowVideoAdapter lowVideoAdapter;
	public final void showFolderSheet (String folder) {
		// The sheet, its list and lowVideoAdapter are built on the first call only and reused
		// afterwards; later calls only reload the data.
		if (bottomSheetDialog == null) {
			bottomSheetDialog = new BottomSheetDialog(getActivity());
			View view = LayoutInflater.from(APP.context).inflate(R.layout.bottom_sheet, null);
			RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
			recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
			lowVideoAdapter = new LowVideoAdapter(R.layout.item_video, new LinkedList(), "");
			lowVideoAdapter.setOnItemClickListener(this::onVideoItemClick);
			lowVideoAdapter.setOnItemChildClickListener(this::onVideoItemLongClick);
			recyclerView.setAdapter(lowVideoAdapter);
			DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
			itemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider, null));
			recyclerView.addItemDecoration(itemDecoration);
			bottomSheetDialog.setContentView(view);
		}
		// The folder is rootPath, then a decoded piece, then the package taken from the header
		// row.
		String dirPath = rootPath + StringDecoder.decode(new byte[]{}, new byte[]{}) + folder;
		// Files are gathered recursively and sorted off the main thread, then handed to
		// lowVideoAdapter. The sheet is shown at once, so its list fills in when the scan ends;
		// this subscription is not stored in disposable.
		Observable.just(dirPath)
			.map(this::listVideoFiles)
			.map(RootScanFragment::sortByLastModifiedDesc)
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(this::setVideoList);
		bottomSheetDialog.show();

	}

	private void onVideoItemClick(BaseQuickAdapter adapter, View view, int position) {
		PlayerLauncher.playUrl(getActivity(), lowVideoAdapter.getItem(position).getName(), lowVideoAdapter.getItem(position).getAbsolutePath());
		bottomSheetDialog.dismiss();
	}
	/**
	 * Wired as the sheet's child-click handler: it exports the tapped file and then closes the
	 * sheet.
	 */
	private void onVideoItemLongClick(BaseQuickAdapter adapter, View view, int position) {
		backupVideo(lowVideoAdapter.getItem(position), getActivity());
		bottomSheetDialog.dismiss();
	}

	private List listVideoFiles (String path) throws Exception {
		List<File> mVideos = new LinkedList<>();
		collectFiles(new File(path), mVideos);
		return mVideos;
	}

	public static List sortByLastModifiedDesc(List list) throws Exception {
		Collections.sort(list, (Comparator) (arg0, arg1) -> Long.compare(((File) arg1).lastModified(), ((File) arg0).lastModified()));
		return list;
	}

	private void setVideoList(List list) throws Exception {
		lowVideoAdapter.setNewData(list);
	}

	public final void setEmptyView(ScanVideoAdapter adapter) {
		View layout = LayoutInflater.from(getActivity()).inflate(R.layout.empty_video_layout, null);
		TextView hintTv = layout.findViewById(R.id.hintTv);
		hintTv.setTextColor(Color.GRAY);
		TextView linkTv = layout.findViewById(R.id.linkTv);
		linkTv.setVisibility(View.GONE);
		hintTv.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
		adapter.setEmptyView(layout);
	}

	/**
	 * Walks parent depth first. The filter returns false for every child, so the array that
	 * listFiles builds stays empty and matches reach mVideos only through collectVideo. listFiles
	 * returns null for a missing or unreadable directory, and that result is discarded, so such
	 * folders add nothing.
	 */
	public final void collectFiles (File parent, List mVideos) {
		parent.listFiles(child -> collectVideo(mVideos, child));
	}

	// 只收集足够大且能识别出媒体类型的文件，目录递归处理
	private boolean collectVideo(List out, File child) {
		// Keeps a file only if it is larger than 512,000 bytes (1024 × 500), ends with neither of
		// two decoded suffixes, and MimeTypeDetector finds a type for its path; a 400 KB file is
		// dropped whatever its type.
		if (child.isFile()) {
			if (child.length() > 1024 * 500 && !child.getName().endsWith(StringDecoder.decode(new byte[]{}, new byte[]{})) && !child.getName().endsWith(StringDecoder.decode(new byte[]{}, new byte[]{})) && !android.text.TextUtils.isEmpty(MimeTypeDetector.detectMimeTypeFromPath(child.getAbsolutePath())))
				out.add(child);
		} else if (child.isDirectory())
			collectFiles(child, out);
		// Always false, so results travel only through out.
		return false;
	}

	private void loadFiles(String parent, ObservableEmitter<List<File>> emitter) throws Exception {
		// Times the listing and sends the elapsed milliseconds to AppSignature.trackOne under TAG,
		// then emits the single list and completes.
		long t = System.currentTimeMillis();
		List<File> files = listAllFiles(parent);
		long t2 = System.currentTimeMillis();
		AppSignature.trackOne(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}) + (t2 - t));
		emitter.onNext(files);
		emitter.onComplete();

	}

	public final List<File> listAllFiles(String path) {
		// Lists only the direct children of one fixed decoded directory; it does not recurse.
		File[] files = new File(StringDecoder.decode(new byte[]{}, new byte[]{})).listFiles();
		if (files != null) {
			Log.w(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}) + files.length);
			for (File file : files) Log.w(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}) + file.getPath());
		}
		else {
			// When listFiles returns null, as for a missing or unreadable directory, an empty list
			// comes back and the empty view shows.
			Log.w(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}));
			return new ArrayList<>();
		}
		// Arrays.asList is backed by the array: it cannot grow, but it can be sorted in place,
		// which sortByLastModified needs.
		return java.util.Arrays.asList(files);
	}

	public final void initListener() {
		refreshLayout.setOnRefreshListener(this::reloadVideos);
		videoAdapter.setOnItemClickListener(this::onItemClick);
		videoAdapter.setOnItemChildClickListener(this::onItemChildClick);
		videoAdapter.setOnItemLongClickListener(this::onItemDeleteClick);
	}

	private void reloadVideos() {
		loadVideos(rootPath);
	}

	private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
		MySection section = videoAdapter.getItem(position);
		// Header rows open the sheet for that package's folder; file rows log an analytics event
		// and play the file.
		if (section.isHeader) {
			showFolderSheet(section.pkg);
		} else {
			MobclickAgent.onEvent(APP.context, StringDecoder.decode(new byte[]{}, new byte[]{}));
			PlayerLauncher.playUrl(getActivity(), section.t.getName(), section.t.getAbsolutePath());
		}
	}

	private void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
		MobclickAgent.onEvent(APP.context, StringDecoder.decode(new byte[]{}, new byte[]{}));
		backupVideo(videoAdapter.getItem(position).t, getActivity());
	}

	public static void scanMediaFile (String path) {
		// Asks the media scanner to index path so other apps can see the new file; no MIME type or
		// callback is passed.
		MediaScannerConnection.scanFile(APP.context, new String[]{path}, null, null);
	}

	// 导出视频：同目录下找到时长相近的纯音频文件时合并输出，否则复制到导出目录并弹出提示
	public static void backupVideo (File file, Activity activity) {
		// When hasReachedLimit(2) reports true, the purchase dialog is shown instead and nothing
		// is exported; the same argument 2 is passed to recordUsageAsync at the end.
		if (new VipTrialManager().hasReachedLimit(2)) {
			new VipTrialManager().showBuyVipDialog(activity);
			return;
		}
		// The merge search runs only for paths containing a decoded marker, and only when the file
		// itself has no audio track.
		if (file.getAbsolutePath().contains(StringDecoder.decode(new byte[]{}, new byte[]{}))
				&& !MediaCommandBuilder.hasAudioTrack(file.getAbsolutePath())) {
			float durationMillis = MediaCommandBuilder.getDurationMillisFloat(file.getPath());
			File folder = file.getParentFile();
			// 只收集大于200KB的文件
			List<File> videos = new ArrayList<>();
			folder.listFiles(child -> {
				boolean accept = child.isFile() && child.length() > 1024 * 200;
				if (accept)
					videos.add(child);
				return accept;
			});
			// Oldest first, unlike the sorts above, so list neighbours are files written close
			// together in time.
			Collections.sort(videos, (f1, f2) -> {
				if (f1.lastModified() == f2.lastModified())
					return 0;
				else return f1.lastModified() > f2.lastModified() ? 1 : -1;
			});
			// indexOf relies on File.equals, which compares paths. If the path forms differ,
			// indexOf gives -1, the search is skipped and the plain copy below runs.
			int index = videos.indexOf(file);
			int thumbnail = -1;
			if (index >= 0 && index < videos.size())
			for (int i = 1;i < 5;i++) {
				if (isSimilarVideo(durationMillis, videos, index - i)) {
					thumbnail = index - i;
					break;
				} else if (isSimilarVideo(durationMillis, videos, index + i)) {
					thumbnail = index + i;
					break;
				}
			}
			if (thumbnail > -1) { // 在前后各4个文件内找到了匹配的文件
				String thumbPath = videos.get(thumbnail).getAbsolutePath();
				// Builds the overlay command from the video, the matched file and a new output
				// path, and runs it on an io thread while a loading dialog shows. On success it
				// indexes the output and shows a toast; failures toast the error message.
				Observable.create(emitter -> {
					String output = PathUtils.newOutputPath();
					CommandRunner.execute(MediaCommandBuilder.buildImageOverlayCommand(file.getAbsolutePath(), thumbPath, output));
					emitter.onNext(output);
					emitter.onComplete();
				}).subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.doOnSubscribe(disposable -> LoadingDialog.showLoading(activity))
						.doFinally(() -> LoadingDialog.dismissDialog())
						.subscribe(file2 -> {
							MediaScannerConnection.scanFile(APP.context, new String[]{(String) file2}, null, null);
							UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
						}, throwable -> UiUtils.showLongToast(throwable.getMessage()));

				// Returns before the copy branch, so the merge path does not copy, show the share
				// dialog or record usage.
				return;
			}
		}
		File externalFile = new File(StringDecoder.decode(new byte[]{}, new byte[]{}));
		if (!externalFile.exists())
			externalFile.mkdirs();
		File destFile = new File(externalFile, file.getName());
		// A name that does not match the decoded pattern gets a decoded suffix appended to the
		// copy's name.
		if (!file.getName().matches(StringDecoder.decode(new byte[]{}, new byte[]{})))
			destFile = new File(externalFile, file.getName() + StringDecoder.decode(new byte[]{}, new byte[]{}));
		// The copy runs on the calling thread, which for the click handlers here is the main
		// thread, and it finishes before the dialog is built.
		FileUtils.copyFile(file, destFile);
		// 复制完成后弹出提示，可分享应用
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}))
				.setMessage(StringDecoder.decode(new byte[]{}, new byte[]{}))
				.setNeutralButton(StringDecoder.decode(new byte[]{}, new byte[]{}), (dialog, which) -> {
					String content = activity.getResources().getString(R.string.app_name);
					// Shares the app name as content, together with a decoded prefix joined to
					// AppConstants.secretText.
					IntentUtils.shareContent(activity, StringDecoder.decode(new byte[]{}, new byte[]{}), content + "", StringDecoder.decode(new byte[]{}, new byte[]{}) + AppConstants.secretText, StringDecoder.decode(new byte[]{}, new byte[]{}), null);
				})
				.setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), null);
		// AssetInstaller adds the negative button before the dialog is shown.
		new AssetInstaller().addNegativeButton(builder, activity);
		builder.show();
		scanMediaFile(destFile.getAbsolutePath());
		new VipTrialManager().recordUsageAsync(2);
	}

	/**
	 * Returns true only for an in-range index whose file has audio but no video track and whose
	 * duration differs from durationMillis by less than 2.0. Out-of-range indexes return false,
	 * which lets backupVideo probe index - i and index + i without bounds checks. Example: 10000.0
	 * against 10001.5 gives a gap of 1.5 and matches; 10002.0 does not.
	 */
	public static boolean isSimilarVideo(float durationMillis, List<File> videos, int index) {
		if (index >= 0 && index < videos.size()) {
			File other = videos.get(index);
			return MediaCommandBuilder.hasAudioTrack(other.getPath())
					&& !MediaCommandBuilder.hasVideoTrack(other.getPath())
					&& Math.abs(MediaCommandBuilder.getDurationMillisFloat(other.getPath()) - durationMillis) < 2.0f;
		}
		return false;
	}

	private boolean onItemDeleteClick(BaseQuickAdapter adapter, View view, int position) {
		// Asks for confirmation; on confirm the file is deleted and its row removed, and any
		// exception is only printed. Returning true consumes the long press.
		new AlertDialog.Builder(getActivity())
				.setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}))
				.setMessage(StringDecoder.decode(new byte[]{}, new byte[]{}))
				.setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// position is the value captured when the long press happened.
							MySection section = (MySection) videoAdapter.getItem(position);
							section.t.delete();
							videoAdapter.remove(position);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				})
				.setNegativeButton(StringDecoder.decode(new byte[]{}, new byte[]{}), null)
				.show();
		return true;
	}

	public final String addPackageHeader(File file) throws PackageManager.NameNotFoundException {
		// The package name is the first segment left after stripping a decoded prefix from the
		// path and splitting on a decoded pattern. getApplicationInfo throws NameNotFoundException
		// when no installed app has that package, which aborts showScanResults.
		String firstChildPkg = file.getAbsolutePath().replace(StringDecoder.decode(new byte[]{}, new byte[]{}), "").split(StringDecoder.decode(new byte[]{}, new byte[]{}))[0];
		PackageManager pm = APP.context.getPackageManager();
		CharSequence char_seq = pm.getApplicationLabel(pm.getApplicationInfo(firstChildPkg, PackageManager.GET_META_DATA));
		// Header rows carry the app's label and the package name; onItemClick passes the package
		// name to showFolderSheet.
		sections.add(new MySection(true, char_seq.toString(), firstChildPkg));
		return firstChildPkg;
	}
}
