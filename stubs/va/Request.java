/**
 * Stand-in for the image-loading library's request (va.Request): app.target only keeps one for the
 * current load and hands it back, calling none of its members, so it has none here.
 */
package va;

public interface Request {
}
