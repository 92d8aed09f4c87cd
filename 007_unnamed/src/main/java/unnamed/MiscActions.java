/*
 * Shows the options menu: its markup is built from the current skin's labels, parsed by
 * MessageText and shown in a RegistrationAlert under url. Each type-0 row names its command as its
 * target; the SkinChange row has an empty target.
 */
package unnamed;

/**
 * The "13:" menu: skins, About, FAQ, the music library and Exit.
 */
public final class MiscActions {
    public static void show(String url) throws Exception {
        Skin s = Skin.current;
        new RegistrationAlert(url, MessageText.fromText("[MISCACTIONS]\nPAGETITLE=\t" + s.getOptionsLabel() + "\n" +
                "SkinChange" + "\t" + Skin.separator + s.getSkinChangeLabel() + "\t" + "\n" +
                "0" + "\t" + Skin.separator + s.getAboutLabel() + "\t" + "JSABOUT" + "\n" +
                "0" + "\t" + Skin.separator + s.getFaqLabel() + "\t" + "JSFAQ" + "\n" +
                "0" + "\t" + Skin.separator + s.getMusicLabel() + "\t" + "MM" + "\n" +
                "0" + "\t" + Skin.separator + s.getExitLabel() + "\t" + "exit" + "\n" +
                "[/MISCACTIONS]\n"));
    }
}
