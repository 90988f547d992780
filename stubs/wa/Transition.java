/**
 * Stand-in for the image-loading library's transition (wa.Transition), written from what
 * app.target.DrawableImageTarget calls: apply is offered each new resource and the target that
 * shows it.
 */
package wa;

public interface Transition {

    /**
     * Returns true when it has shown current on the target itself, false to let the target set it.
     */
    boolean apply(Object current, Object target);
}
