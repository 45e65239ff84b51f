/*
 * One row's section-index entry, whose toString supplies the fast-scroll title.
 */
package unnamed;

class SectionEntry {
    String title;
    int position;
    int index;

    @Override
    public String toString() {
        return title;
    }
}
