package app.cache.result;

/**
 * EventBus payload without data: tells the app lists to load.
 */
public class EmptyResult {
}
