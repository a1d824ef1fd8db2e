package app.mvp;

public class DefaultModel implements Model {
}
