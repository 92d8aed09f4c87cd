package unnamed;

public final class Playlists {
    public static String getDisplayName(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        return name.endsWith(".m3u") ? name.substring(0, name.length() - 4) : name;
    }
}
