package app.beauty;

/**
 * Empty marker type.
 */
public class NoArgs {
}
