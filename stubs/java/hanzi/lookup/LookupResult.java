package hanzi.lookup;

/**
 * Stand-in for the handwriting recogniser's result (no registry serves the recogniser): one
 * recognition of the character being written, with the candidates found for it.
 */
public class LookupResult {
    private Character[] candidates = new Character[0];

    public void setCandidates(Character[] candidates) {
        this.candidates = candidates;
    }

    public Character[] getCandidates() {
        return candidates;
    }
}
