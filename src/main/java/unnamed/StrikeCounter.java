/*
 * Counts strikes and hits for one package plus a dismissed flag; getState reduces them to one of
 * four int codes.
 */
package unnamed;

public class StrikeCounter {
    private int strikes;
    private int hits;
    private boolean dismissed;

    /**
     * Precedence: more than three strikes, then dismissed, then more than seven hits, else the
     * fourth code. For example, 2 strikes and 8 hits give the third code, and a strike or
     * dismissal also clears hits.
     */
    int getState() {
        if (strikes > 3) {
            return -906751470;
        } else if (dismissed) {
            return 257307593;
        } else if (hits > 7) {
            return 1418351032;
        } else {
            return -164986447;
        }
    }

    public void recordHit() {
        hits++;
    }

    public void markDismissed() {
        dismissed = true;
        hits = 0;
    }

    public void reset() {
        strikes = 0;
        dismissed = false;
        hits = 0;
    }

    public void recordStrike() {
        strikes++;
        hits = 0;
    }
}
