package app.mvp;

public interface Model {
}
