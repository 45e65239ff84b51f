package unnamed;

/**
 * Marker interface to aid in type safety. It does not declare any methods.
 *
 * @param <D> The type of struct that this Marker will mark.
 */
public interface Marker<D> {

}
