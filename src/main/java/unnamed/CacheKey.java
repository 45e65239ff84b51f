/*
 * Composite key of name, variant and thumbnail flag, with null-tolerant equality and a hash
 * computed once and cached.
 */
package unnamed;

class CacheKey {

    final String name;
    final String variant;
    final boolean thumbnail;
    boolean hashComputed = false;
    int hashValue;

    public CacheKey(String name, String variant, boolean thumbnail) {
        this.name = name;
        this.variant = variant;
        this.thumbnail = thumbnail;
    }

    @Override
    public synchronized int hashCode() {
        int prime = 31;
        if (hashComputed) {
            return hashValue;
        }
        int result = 1;
        hashComputed = true;
        int hash = this.name == null ? 0 : this.name.hashCode();
        result = ((prime * result) + hash) * prime;
        hash = this.variant != null ? this.variant.hashCode() : 0;
        hash = ((result + hash) * prime) + (this.thumbnail ? 1231 : 1237);
        this.hashValue = hash;
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        boolean equal;
        equal = true;
        if (this == obj) {
            equal = true;
        } else if (obj == null) {
            equal = false;
        } else if (getClass() != obj.getClass()) {
            equal = false;
        } else {
            CacheKey rhs = (CacheKey) obj;
            // Once the flags differ, equal stays false even though the variant checks still run.
            if (this.thumbnail != rhs.thumbnail) {
                equal = false;
            } else if (this.name == null) {
                if (rhs.name != null) {
                    return false;
                }
            } else if (!this.name.equals(rhs.name)) {
                return false;
            }
            if (this.variant == null) {
                if (rhs.variant != null) {
                    equal = false;
                }
            } else if (!this.variant.equals(rhs.variant)) {
                equal = false;
            }
        }
        return equal;
    }
}
