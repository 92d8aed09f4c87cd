package unnamed;

public final class SongCache {
    public void clear() {
    }

    public void invalidate() {
    }

    public void reload() {
    }
}
