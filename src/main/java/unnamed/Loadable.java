/*
 * Something placed at a list position whose load can fail with LoaderException.
 */
package unnamed;

public interface Loadable {

    void setPosition(int position);

    void load() throws LoaderException;

}
