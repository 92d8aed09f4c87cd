package unnamed;

public final class RegistrationResponse {
    public MessageText[] catalogs = new MessageText[0];

    public RegistrationResponse(String body) {
    }

    public String getAlertUrl() { return null; }
    public String getSubscriptionText() { return null; }
    public String getSubscriptionWarning() { return null; }
    public String getSubscriptionWarningInt() { return null; }
    public String getPlaylistXidSoftKey() { return null; }
    public String getPlayerVariables() { return null; }
    public String getCuid() { return null; }
    public String getSskp() { return null; }
}
