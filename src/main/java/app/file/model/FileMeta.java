/*
 * Declares an empty public model class with no fields or behavior.
 */
package app.file.model;

public class FileMeta {}
