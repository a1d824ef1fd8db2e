package app.core.base.feature.misc.model;

public class PathHolder {

    public String path;

    public PathHolder(String path) {
        this.path = path;
    }

}
