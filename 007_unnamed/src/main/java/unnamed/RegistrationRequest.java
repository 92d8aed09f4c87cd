package unnamed;

import java.io.IOException;

public final class RegistrationRequest {
    public static String register(String esn, String mdn, String nai, int version, String device, String cgi) throws IOException {
        throw new IOException("not yet");
    }

    public static String subscribe(String device, int version) throws IOException {
        throw new IOException("not yet");
    }
}
