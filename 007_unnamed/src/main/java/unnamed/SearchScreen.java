package unnamed;

import java.io.IOException;

/**
 * The store search ("8:" links): the entered text is added, encoded, to the link's server path.
 */
public class SearchScreen extends TextEntryScreen {
    private final String prefix;

    public SearchScreen(String prefix) {
        super("8:" + prefix, Skin.current.getSearchTitle(), "");
        this.prefix = prefix;
        show();
    }

    protected String target(String text) throws IOException {
        return "0:" + prefix + UrlCodec.encode(text);
    }
}
