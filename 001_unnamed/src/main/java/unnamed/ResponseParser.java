package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Pull parser for a mobitalkResponse document. Each reader takes attributes from the current start
 * tag first, then walks child start tags. Every child is followed by skipElement, so unknown
 * children are passed over. A list field stays null, not empty, when no matching child appears.
 */
public final class ResponseParser extends XmlParser {
  private static final Hashtable typeCache = new Hashtable();

  public ResponseParser(InputStream in) throws IOException {
    super(in);
  }

  /**
   * Returns null when there is no start tag or the root is not mobitalkResponse. Callers must
   * treat null as no response.
   */
  public final MobitalkResponse readMobitalkResponse() throws IOException {
    if (!nextStartTag())
      return null;
    if (!"mobitalkResponse".equals(currentName))
      return null;
    return readMobitalkBody();
  }

  private AuthStatus readAuthorization() throws IOException {
    AuthStatus result = new AuthStatus();
    result.status = getAttribute("status");
    getIntAttribute("duration");
    return result;
  }

  /**
   * href holds the path attribute.
   */
  private Section readBookmark() throws IOException {
    Section result = new Section();
    result.name = getAttribute("name");
    getIntAttribute("id");
    result.href = getAttribute("path");
    getAttribute("description");
    return result;
  }

  private Warnings readWarnings() throws IOException {
    Warnings result = new Warnings();
    getIntAttribute("warning");
    getIntAttribute("shutdown");
    return result;
  }

  /**
   * key is packageName and value is the raw idList string; the list is not split here.
   */
  private StringPair readChannelPackageMap() throws IOException {
    StringPair item = new StringPair();
    item.key = getAttribute("packageName");
    item.value = getAttribute("idList");
    getIntAttribute("previewChannelId");
    return item;
  }

  private ContentUrl readContentUrl() throws IOException {
    ContentUrl item = new ContentUrl();
    item.bitRate = getIntAttribute("bitRate");
    item.url = getAttribute("url");
    item.lifetime = getIntAttribute("lifetime");
    return item;
  }

  private CurrentLocationResponse readCurrentLocation() throws IOException {
    CurrentLocationResponse result = new CurrentLocationResponse();
    // skipElement runs after every child, read or not, so the loop always resumes after the
    // child's end tag.
    while (nextStartTag()) {
      if ("location".equals(currentName))
        readLocation();
      skipElement();
    }
    return result;
  }

  /**
   * Reads nothing; the caller's skipElement consumes the element body.
   */
  private static Wallet readEndSession() throws IOException {
    Wallet result = new Wallet();
    return result;
  }

  /**
   * code comes from errorCode and text from errorDetail.
   */
  private NamedCode readException() throws IOException {
    NamedCode result = new NamedCode();
    result.code = getIntAttribute("errorCode");
    result.text = getAttribute("errorDetail");
    return result;
  }

  private Counter readFindResource() throws IOException {
    Counter result = new Counter();
    getAttribute("name");
    while (nextStartTag()) {
      String name = currentName;
      if ("plaintext".equals(name)) {
        readText();
      }
      else if ("url".equals(name)) {
        readText();
      }
      skipElement();
    }
    return result;
  }

  private Bitmap readHeadEnd() throws IOException {
    Bitmap result = new Bitmap();
    getAttribute("defaultId");
    Vector items = null;
    while (nextStartTag()) {
      String name = currentName;
      if ("headEnd".equals(name)) {
        items = appendElement(items, readHeadEndInfo());
      }
      skipElement();
    }
    if (items != null) {
      copyToArray(items, new HeadEndInfo[items.size()]);
    }
    return result;
  }

  private HeadEndInfo readHeadEndInfo() throws IOException {
    HeadEndInfo result = new HeadEndInfo();
    getAttribute("id");
    getAttribute("name");
    return result;
  }

  private IconList readIcons() throws IOException {
    IconList result = new IconList();
    Vector items = null;
    while (nextStartTag()) {
      String name = currentName;
      if ("icon".equals(name)) {
        items = appendElement(items, readIcon());
      }
      skipElement();
    }
    if (items != null) {
      copyToArray(items, result.items = new ByteSlice[items.size()]);
    }
    return result;
  }

  /**
   * offset holds iconId, length holds version, and data holds the element body read by readBytes.
   */
  private ByteSlice readIcon() throws IOException {
    ByteSlice result = new ByteSlice();
    result.offset = getIntAttribute("iconId");
    result.length = getIntAttribute("version");
    result.data = readBytes();
    return result;
  }

  private static LicenseConfig readLicenseConfig() throws IOException {
    LicenseConfig result = new LicenseConfig();
    return result;
  }

  private LicenseAcceptance readLicenseAcceptance() throws IOException {
    LicenseAcceptance result = new LicenseAcceptance();
    getBooleanAttribute("acceptanceRequired");
    while (nextStartTag()) {
      String name = currentName;
      if ("displayText".equals(name)) {
        readText();
      }
      skipElement();
    }
    return result;
  }

  public static Class lineupFolderClass, lineupChannelClass, lineupRequestClass, lineupResponseClass, msoLineupRequestClass, lineupDetailRequestClass;

  static {
    // Maps XML type names to the classes instantiated for them
    typeCache.put("msoLineupRequestType", (msoLineupRequestClass != null) ? msoLineupRequestClass : (msoLineupRequestClass = FieldValue.class));
    // Each entry reuses the class already in its public static field, otherwise loads it and
    // stores it. If a class is missing, loadClass throws NoClassDefFoundError. Class
    // initialization of ResponseParser then fails.
    typeCache.put("lineupDetailRequestType", (lineupDetailRequestClass != null) ? lineupDetailRequestClass : (lineupDetailRequestClass = SavedRecord.class));
    typeCache.put("lineupRequestType", (lineupRequestClass != null) ? lineupRequestClass : (lineupRequestClass = Node.class));
    typeCache.put("lineupFolderType", (lineupFolderClass != null) ? lineupFolderClass : (lineupFolderClass = ElementNode.class));
    typeCache.put("lineupChannelType", (lineupChannelClass != null) ? lineupChannelClass : (lineupChannelClass = Item.class));
    typeCache.put("lineupResponseType", (lineupResponseClass != null) ? lineupResponseClass : (lineupResponseClass = Block.class));
  }

  private Item readChannelElement() throws IOException {
    // The element is created from typeCache and handed this parser through accept. The cast
    // requires the class held in lineupChannelClass to be an Item.
    Acceptor entry = createElement((lineupChannelClass != null) ? lineupChannelClass : (lineupChannelClass = Item.class));
    entry.accept(this);
    return (Item) entry;
  }

  public final Item readChannel(Item result) throws IOException {
    result.number = getIntAttribute("number");
    result.displayName = getAttribute("name");
    result.callSign = getAttribute("callSign");
    result.id = getIntAttribute("id");
    result.iconId = getIntAttribute("iconId");
    result.hasProgramData = getBooleanAttribute("hasProgramData");
    result.premium = getBooleanAttribute("premium");
    getBooleanAttribute("onDemand");
    return result;
  }

  public final SavedRecord readLineupDetailRequest(SavedRecord result) throws IOException {
    result.guideType = getAttribute("guideType");
    result.userId = getAttribute("userId");
    result.headEndId = getAttribute("headEndId");
    result.mso = getAttribute("mso");
    result.folderId = getIntAttribute("folderId");
    result.depth = getIntAttribute("depth");
    result.idList = getAttribute("idList");
    result.timeStart = getIntAttribute("timeStart");
    result.timeEnd = getIntAttribute("timeEnd");
    result.includeNames = getBooleanAttribute("includeNames");
    result.includeDescriptions = getBooleanAttribute("includeDescriptions");
    result.includeContentUrls = getBooleanAttribute("includeContentUrls");
    result.includeIconIds = getBooleanAttribute("includeIconIds");
    result.includeChannelNumbers = getBooleanAttribute("includeChannelNumbers");
    result.includeProgramData = getBooleanAttribute("includeProgramData");
    return result;
  }

  private ChannelDetailList readLineupDetail() throws IOException {
    ChannelDetailList result = new ChannelDetailList();
    Vector items = null;
    while (nextStartTag()) {
      String name = currentName;
      if ("lineupDetail".equals(name)) {
        items = appendElement(items, readLineupDetailEntry());
      }
      skipElement();
    }
    if (items != null) {
      copyToArray(items, result.items = new ChannelDetail[items.size()]);
    }
    return result;
  }

  private ChannelDetail readLineupDetailEntry() throws IOException {
    ChannelDetail entry = new ChannelDetail();
    entry.id = getIntAttribute("id");
    entry.name = getAttribute("name");
    entry.description = getAttribute("description");
    getIntAttribute("number");
    getIntAttribute("iconId");
    Vector entries1 = null, entries2 = null;
    while (nextStartTag()) {
      String name = currentName;
      if ("contentUrl".equals(name)) {
        entries1 = appendElement(entries1, readContentUrl());
      }
      else if ("program".equals(name)) {
        entries2 = appendElement(entries2, readProgram());
      }
      skipElement();
    }
    if (entries1 != null) {
      copyToArray(entries1, entry.contentUrls = new ContentUrl[entries1.size()]);
    }
    if (entries2 != null) {
      copyToArray(entries2, entry.programs = new TextToken[entries2.size()]);
    }
    return entry;
  }

  private ElementNode readFolder() throws IOException {
    // The class held in lineupFolderClass must be an ElementNode for the cast to succeed.
    Acceptor entry = createElement((lineupFolderClass != null) ? lineupFolderClass : (lineupFolderClass = ElementNode.class));
    entry.accept(this);
    return (ElementNode) entry;
  }

  public final ElementNode readFolderRequest(ElementNode result) throws IOException {
    result.number = getIntAttribute("number");
    result.displayName = getAttribute("name");
    result.callSign = getAttribute("callSign");
    result.id = getIntAttribute("id");
    result.iconId = getIntAttribute("iconId");
    result.hasProgramData = getBooleanAttribute("hasProgramData");
    result.premium = getBooleanAttribute("premium");
    getBooleanAttribute("onDemand");
    result.noChildren = getBooleanAttribute("noChildren");
    result.externalLineupUrl = getAttribute("externalLineupUrl");
    result.externalLineupUrlType = getAttribute("externalLineupUrlType");
    // Channels and folders go into one list, so children keep their document order.
    Vector items = null;
    while (nextStartTag()) {
      String name = currentName;
      if ("channel".equals(name)) {
        items = appendElement(items, ElementNode.createChannelEntry(readChannelElement()));
      }
      if ("folder".equals(name)) {
        items = appendElement(items, ElementNode.createFolderEntry(readFolder()));
      }
      skipElement();
    }
    if (items != null) {
      copyToArray(items, result.children = new NodeEntry[items.size()]);
    }
    return result;
  }

  public final Node readLineupRequest(Node result) throws IOException {
    result.guideType = getAttribute("guideType");
    result.userId = getAttribute("userId");
    result.headEndId = getAttribute("headEndId");
    result.mso = getAttribute("mso");
    result.folderId = getIntAttribute("folderId");
    result.depth = getIntAttribute("depth");
    return result;
  }

  private Block readLineup() throws IOException {
    Block entry = new Block();
    readLineupResponse(entry);
    return entry;
  }

  public final Block readLineupResponse(Block result) throws IOException {
    result.number = getIntAttribute("number");
    result.displayName = getAttribute("name");
    result.callSign = getAttribute("callSign");
    result.id = getIntAttribute("id");
    result.iconId = getIntAttribute("iconId");
    result.hasProgramData = getBooleanAttribute("hasProgramData");
    result.premium = getBooleanAttribute("premium");
    getBooleanAttribute("onDemand");
    result.noChildren = getBooleanAttribute("noChildren");
    result.externalLineupUrl = getAttribute("externalLineupUrl");
    result.externalLineupUrlType = getAttribute("externalLineupUrlType");
    getIntAttribute("defaultChannelId");
    // count holds the serverTime attribute.
    result.count = getIntAttribute("serverTime");
    // Bookmarks fill blocks and channelPackageMap entries fill groups. Channels and folders
    // together fill children in document order.
    Vector items = null, entries1 = null, items3 = null;
    while (nextStartTag()) {
      String name = currentName;
      if ("bookmark".equals(name)) {
        items = appendElement(items, readBookmark());
      }
      else if ("channelPackageMap".equals(name)) {
        entries1 = appendElement(entries1, readChannelPackageMap());
      }
      else if ("channel".equals(name)) {
        items3 = appendElement(items3, ElementNode.createChannelEntry(readChannelElement()));
      }
      else if ("folder".equals(name)) {
        items3 = appendElement(items3, ElementNode.createFolderEntry(readFolder()));
      }
      skipElement();
    }
    if (items != null) {
      copyToArray(items, result.blocks = new Section[items.size()]);
    }
    if (entries1 != null) {
      copyToArray(entries1, result.groups = new StringPair[entries1.size()]);
    }
    if (items3 != null) {
      copyToArray(items3, result.children = new NodeEntry[items3.size()]);
    }
    return result;
  }

  private static LocationAgreement readLocationAgreement() throws IOException {
    LocationAgreement result = new LocationAgreement();
    return result;
  }

  private LocationConfig readLocationConfig() throws IOException {
    LocationConfig result = new LocationConfig();
    getIntAttribute("interval");
    getAttribute("userOpted");
    getBooleanAttribute("enabled");
    while (nextStartTag()) {
      String name = currentName;
      if ("displayText".equals(name)) {
        readText();
      }
      skipElement();
    }
    return result;
  }

  /**
   * All five coordinates are kept as the raw attribute strings, in name, value, href, type and
   * text.
   */
  private McdAlert readLocation() throws IOException {
    McdAlert result = new McdAlert();
    result.name = getAttribute("latitude");
    result.value = getAttribute("longitude");
    result.href = getAttribute("altitude");
    result.type = getAttribute("horizontalAccuracy");
    result.text = getAttribute("verticalAccuracy");
    return result;
  }

  /**
   * Responses are kept in document order. If several exception elements appear, the last one is
   * kept.
   */
  private MobitalkResponse readMobitalkBody() throws IOException {
    MobitalkResponse result = new MobitalkResponse();
    Vector items = null, items2 = null;
    while (nextStartTag()) {
      String name = currentName;
      if ("sessionData".equals(name)) {
        result.sessionData = readText();
      }
      else if ("property".equals(name)) {
        items = appendElement(items, readProperty());
      }
      else if ("response".equals(name)) {
        items2 = appendElement(items2, readResponseEntry());
      }
      else if ("exception".equals(name)) {
        result.exception = readException();
      }
      skipElement();
    }
    if (items != null) {
      copyToArray(items, new Property[items.size()]);
    }
    if (items2 != null) {
      copyToArray(items2, result.responses = new ServiceLocator[items2.size()]);
    }
    return result;
  }

  /**
   * name holds zipCode. value holds the last location child, or stays null if there is none.
   */
  public final FieldValue readZipLineupRequest(FieldValue result) throws IOException {
    result.guideType = getAttribute("guideType");
    result.userId = getAttribute("userId");
    result.headEndId = getAttribute("headEndId");
    result.mso = getAttribute("mso");
    result.folderId = getIntAttribute("folderId");
    result.depth = getIntAttribute("depth");
    result.name = getAttribute("zipCode");
    while (nextStartTag()) {
      String name = currentName;
      if ("location".equals(name)) {
        result.value = readLocation();
      }
      skipElement();
    }
    return result;
  }

  private Property readProperty() throws IOException {
    Property item = new Property();
    getAttribute("name");
    getAttribute("value");
    return item;
  }

  /**
   * name holds userId and href holds customerId.
   */
  private ChannelEntry readNewAccount() throws IOException {
    ChannelEntry result = new ChannelEntry();
    result.name = getAttribute("userId");
    result.href = getAttribute("customerId");
    return result;
  }

  private OptionSet readSubscriptions() throws IOException {
    OptionSet result = new OptionSet();
    Vector items = null;
    while (nextStartTag()) {
      String name = currentName;
      if ("package".equals(name)) {
        items = appendElement(items, readPackage());
      }
      skipElement();
    }
    if (items != null) {
      copyToArray(items, result.options = new AccountInfo[items.size()]);
    }
    return result;
  }

  /**
   * uid is name, customerId is displayName, token is description, and authorized is isBase.
   */
  private AccountInfo readPackage() throws IOException {
    AccountInfo item = new AccountInfo();
    item.uid = getAttribute("name");
    item.customerId = getAttribute("displayName");
    item.token = getAttribute("description");
    item.authorized = getBooleanAttribute("isBase");
    return item;
  }

  /**
   * Child elements may come in any order. Missing children leave the field defaults.
   */
  private TextToken readProgram() throws IOException {
    TextToken item = new TextToken();
    while (nextStartTag()) {
      String name = currentName;
      if ("name".equals(name)) {
        item.name = readText();
      }
      else if ("description".equals(name)) {
        item.description = readText();
      }
      else if ("startTime".equals(name)) {
        item.start = readInt();
      }
      else if ("duration".equals(name)) {
        item.duration = readInt();
      }
      skipElement();
    }
    return item;
  }

  private RegionId readRegionId() throws IOException {
    RegionId result = new RegionId();
    getIntAttribute("id");
    return result;
  }

  /**
   * Each response type fills its own field. If a type appears twice, the later one replaces the
   * earlier.
   */
  private ServiceLocator readResponseEntry() throws IOException {
    ServiceLocator entry = new ServiceLocator();
    while (nextStartTag()) {
      String name = currentName;
      if ("startSessionResponse".equals(name)) {
        entry.startSession = readStartSession();
      }
      else if ("authorizationResponse".equals(name)) {
        entry.sceneManager = readAuthorization();
      }
      else if ("newAccountResponse".equals(name)) {
        entry.newAccount = readNewAccount();
      }
      else if ("headEndResponse".equals(name)) {
        entry.headEnd = readHeadEnd();
      }
      else if ("iconResponse".equals(name)) {
        entry.icons = readIcons();
      }
      else if ("lineupResponse".equals(name)) {
        entry.lineup = readLineup();
      }
      else if ("lineupDetailResponse".equals(name)) {
        entry.lineupDetail = readLineupDetail();
      }
      else if ("listSubscriptionsResponse".equals(name)) {
        entry.subscriptions = readSubscriptions();
      }
      else if ("updateSubscriptionsResponse".equals(name)) {
        entry.subscriptionsUpdate = readUpdateSubscriptions();
      }
      else if ("smsServiceConfigResponse".equals(name)) {
        entry.smsServiceConfig = readSmsServiceConfig();
      }
      else if ("smsRegistrationResponse".equals(name)) {
        readSmsRegistration();
      }
      else if ("locationServiceConfigResponse".equals(name)) {
        entry.locationServiceConfig = readLocationConfig();
      }
      else if ("locationCheckAgreementResponse".equals(name)) {
        readLocationAgreement();
      }
      else if ("updateLocationResponse".equals(name)) {
        readUpdateLocation();
      }
      else if ("currentLocationResponse".equals(name)) {
        readCurrentLocation();
      }
      else if ("upgradeServiceResponse".equals(name)) {
        entry.upgradeService = readUpgradeService();
      }
      else if ("findResourceResponse".equals(name)) {
        entry.findResource = readFindResource();
      }
      else if ("licenseConfigResponse".equals(name)) {
        readLicenseAcceptance();
      }
      else if ("licenseAcceptanceResponse".equals(name)) {
        readLicenseConfig();
      }
      else if ("breakTimerConfigResponse".equals(name)) {
        readWarnings();
      }
      else if ("regionIdResponse".equals(name)) {
        readRegionId();
      }
      else if ("endSessionResponse".equals(name)) {
        entry.endSession = readEndSession();
      }
      else if ("exception".equals(name)) {
        entry.exception = readException();
      }
      skipElement();
    }
    return entry;
  }

  private static SmsRegistration readSmsRegistration() throws IOException {
    SmsRegistration result = new SmsRegistration();
    return result;
  }

  private SmsServiceConfig readSmsServiceConfig() throws IOException {
    SmsServiceConfig result = new SmsServiceConfig();
    getAttribute("message");
    getAttribute("shortCode");
    getBooleanAttribute("serverSupported");
    getBooleanAttribute("serverEnabled");
    while (nextStartTag()) {
      String name = currentName;
      if ("displayText".equals(name)) {
        readText();
      }
      skipElement();
    }
    return result;
  }

  /**
   * Only sessionId is kept from the start-session element.
   */
  private GameState readStartSession() throws IOException {
    GameState result = new GameState();
    result.sessionId = getAttribute("sessionId");
    return result;
  }

  private static UpdateLocation readUpdateLocation() throws IOException {
    UpdateLocation result = new UpdateLocation();
    return result;
  }

  private SubscriptionsUpdate readUpdateSubscriptions() throws IOException {
    SubscriptionsUpdate result = new SubscriptionsUpdate();
    while (nextStartTag()) {
      String name = currentName;
      if ("unknownPackages".equals(name)) {
        result.subscriptions = readSubscriptions();
      }
      skipElement();
    }
    return result;
  }

  /**
   * flag holds the upgrade attribute and text holds the url.
   */
  private McdStatus readUpgradeService() throws IOException {
    McdStatus result = new McdStatus();
    result.flag = getBooleanAttribute("upgrade");
    getBooleanAttribute("force");
    result.text = getAttribute("url");
    getAttribute("description");
    return result;
  }

  /**
   * type must implement Acceptor, or the cast throws ClassCastException.
   */
  private Acceptor createElement(Class type) throws IOException {
    return (Acceptor) createInstance(typeCache, type);
  }

  private static Class loadClass(String name) {
    try {
      return Class.forName(name);
    }
    catch (ClassNotFoundException cnf) {
      throw new NoClassDefFoundError(cnf.getMessage());
    }
  }

}
