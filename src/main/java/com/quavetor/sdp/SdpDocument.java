/*
 * Turns SDP text into a map of typed records (`OriginInfo`, `ConnectionInfo`, `TimingInfo`,
 * `MediaDescriptor` and `AttributeInfo`) by taking lines off the front of a working list in the
 * fixed order the parse phases run. `parseField` is the shared engine: each phase names a
 * one-letter line type, whether it is required or may repeat, and a parser for the text after the
 * equals sign. Any line left unconsumed after the last phase makes construction fail, so
 * out-of-order or duplicated lines are rejected. The getters read the finished map. `validateSdp`
 * and `validateForDapi` run further checks on demand and report failures as `SdpException`.
 */
package com.quavetor.sdp;

import com.quavetor.controller.ValidationRegex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses and validates SDP (Session Description Protocol) documents.
 */
public class SdpDocument {

  /**
   * Group 1 is the single type letter and group 2 is everything after the equals sign, possibly
   * empty, so "s=" passes with empty content.
   */
  private static final Pattern VALID_SDP_LINE_PATTERN =
      Pattern.compile("^([a-zA-Z])=(.*)$");
  /**
   * The name class covers ASCII except \x3A, the colon, so the name stops at the first colon and
   * the optional group takes the rest; "mid:1" gives name "mid" and value "1".
   */
  private static final Pattern ATTRIBUTE_PATTERN =
      Pattern.compile("^([\\x00-\\x39\\x3B-\\x7F]+)(?::(.*))?$");

  /**
   * Exception thrown for SDP parsing and validation errors.
   */
  public static class SdpException extends Exception {
    private static final long serialVersionUID = 1L;

    public SdpException(String message) {
      super(message);
    }

    public SdpException(String message, Throwable cause) {
      super(message, cause);
    }
  }

  /**
   * Origin information from an SDP document.
   */
  public static class OriginInfo {
    public final String username;
    public final String sessionId;
    public final String sessionVersion;
    public final String netType;
    public final String addrType;
    /**
     * Holds the four dotted-decimal octets as ints, for example [192, 168, 1, 10].
     */
    public final int[] unicastAddress;

    public OriginInfo(String username, String sessionId, String sessionVersion,
        String netType, String addrType, int[] unicastAddress) {
      this.username = username;
      this.sessionId = sessionId;
      this.sessionVersion = sessionVersion;
      this.netType = netType;
      this.addrType = addrType;
      // Cloning keeps later changes to the caller's array from reaching this record.
      this.unicastAddress = unicastAddress.clone();
    }

    @Override
    public String toString() {
      return String.format(
          "OriginInfo{username='%s', sessionId='%s', sessionVersion='%s', "
              + "netType='%s', addrType='%s', unicastAddress=%s}",
          username,
          sessionId,
          sessionVersion,
          netType,
          addrType,
          Arrays.toString(unicastAddress));
    }
  }

  /**
   * Connection information from an SDP document.
   */
  public static class ConnectionInfo {
    public final String netType;
    public final String addrType;
    public final int[] baseMulticastAddress;
    /**
     * `ttl` and `nAddr` stay null when the connection address has no "/ttl" or "/count" suffix.
     */
    public final Integer ttl;
    public final Integer nAddr;

    public ConnectionInfo(String netType, String addrType,
        int[] baseMulticastAddress, Integer ttl, Integer nAddr) {
      this.netType = netType;
      this.addrType = addrType;
      this.baseMulticastAddress = baseMulticastAddress.clone();
      this.ttl = ttl;
      this.nAddr = nAddr;
    }

    @Override
    public String toString() {
      return String.format(
          "ConnectionInfo{netType='%s', addrType='%s', "
              + "baseMulticastAddress=%s, ttl=%s, nAddr=%s}",
          netType,
          addrType,
          Arrays.toString(baseMulticastAddress),
          ttl,
          nAddr);
    }
  }

  /**
   * Timing information from an SDP document.
   */
  public static class TimingInfo {
    public final String start;
    public final String stop;

    public TimingInfo(String start, String stop) {
      this.start = start;
      this.stop = stop;
    }

    @Override
    public String toString() {
      return String.format("TimingInfo{start='%s', stop='%s'}", start, stop);
    }
  }

  /**
   * Media information from an SDP document.
   */
  public static class MediaInfo {
    public final String media;
    public final String proto;
    /**
     * Holds only the first format token of the m= line; `parseMedia` drops any later format
     * tokens.
     */
    public final String fmt;
    public final int port;
    /**
     * Null when the port field has no "/count" suffix.
     */
    public final Integer nPorts;

    public MediaInfo(String media, String proto, String fmt, int port, Integer nPorts) {
      this.media = media;
      this.proto = proto;
      this.fmt = fmt;
      this.port = port;
      this.nPorts = nPorts;
    }

    @Override
    public String toString() {
      return String.format(
          "MediaInfo{media='%s', proto='%s', fmt='%s', port=%d, nPorts=%s}",
          media,
          proto,
          fmt,
          port,
          nPorts);
    }
  }

  /**
   * Attribute information from an SDP document.
   */
  public static class AttributeInfo {
    public final String name;
    /**
     * Either the String after the colon or Boolean.TRUE for a bare flag attribute such as
     * "a=recvonly".
     */
    public final Object value;

    public AttributeInfo(String name, Object value) {
      this.name = name;
      this.value = value;
    }

    @Override
    public String toString() {
      // Flag attributes print as flag=true instead of value='true'.
      if (value instanceof Boolean && (Boolean) value) {
        return String.format("AttributeInfo{name='%s', flag=true}", name);
      }
      return String.format("AttributeInfo{name='%s', value='%s'}", name, value);
    }
  }

  /**
   * Media descriptor from an SDP document.
   */
  public static class MediaDescriptor {
    public final MediaInfo media;
    public final String title;
    public final ConnectionInfo connection;
    public final List<String> bandwidth;
    public final String encryptionKey;
    public final List<AttributeInfo> attributes;

    public MediaDescriptor(MediaInfo media, String title, ConnectionInfo connection,
        List<String> bandwidth, String encryptionKey, List<AttributeInfo> attributes) {
      this.media = media;
      this.title = title;
      this.connection = connection;
      // Copies the list so later changes to the caller's list do not show here; null is kept when
      // the field was absent.
      this.bandwidth = bandwidth != null ? new ArrayList<>(bandwidth) : null;
      this.encryptionKey = encryptionKey;
      this.attributes = attributes != null ? new ArrayList<>(attributes) : null;
    }

    @Override
    public String toString() {
      return String.format(
          "MediaDescriptor{media=%s, title='%s', connection=%s, "
              + "bandwidth=%s, encryptionKey='%s', attributes=%d}",
          media,
          title,
          connection,
          bandwidth,
          encryptionKey,
          attributes != null ? attributes.size() : 0);
    }
  }

  private final String originalContent;
  /**
   * Keys are the field names passed to `parseField` ("version", "origin", "timeDescriptor",
   * "mediaDescriptor", and so on); values are Strings, records or Lists depending on the field.
   */
  private final Map<String, Object> parsedData;

  /**
   * Creates and parses an SDP document.
   <br>Preconditions: - sdpContent is not null or empty
   *<br>Postconditions: - Document is parsed and available<br>    - Validation can be checked
   *
   * @param sdpContent the SDP document content to parse
   * @throws SdpException if the SDP format is invalid
   */
  public SdpDocument(String sdpContent) throws SdpException {
    // Trimming first means whitespace-only input is rejected here instead of producing an empty
    // line list that would fail on the missing v= line.
    if (sdpContent == null || sdpContent.trim().isEmpty()) {
      throw new SdpException("SDP content cannot be null or empty");
    }

    this.originalContent = sdpContent;
    // Normalizing first guarantees every line is non-empty, which `parseField` relies on when it
    // reads `charAt(0)`.
    this.parsedData = parseLines(normalizeSdpLines(sdpContent));
  }

  /**
   * Returns the original SDP content.
   */
  public String getOriginalContent() {
    return originalContent;
  }

  /**
   * Returns a copy of all parsed data.
   */
  public Map<String, Object> getParsedData() {
    // The copy is shallow: the map is new, but the lists and records inside are the same objects
    // as in `parsedData`.
    return new HashMap<>(parsedData);
  }

  /**
   * Gets the SDP version.
   */
  public String getVersion() {
    return (String) parsedData.get("version");
  }

  /**
   * Gets the origin information.
   */
  public OriginInfo getOrigin() {
    return (OriginInfo) parsedData.get("origin");
  }

  /**
   * Gets the session name.
   */
  public String getSessionName() {
    return (String) parsedData.get("sessionName");
  }

  /**
   * Gets the session information.
   */
  public String getSessionInfo() {
    return (String) parsedData.get("sessionInfo");
  }

  /**
   * Gets the connection information.
   */
  public ConnectionInfo getConnection() {
    return (ConnectionInfo) parsedData.get("connection");
  }

  /**
   * Gets time descriptors.
   */
  public List<TimingInfo> getTimeDescriptors() {
    // Unchecked cast of the stored value; returns the stored list itself, so changes to it alter
    // this document's data.
    return (List<TimingInfo>) parsedData.get("timeDescriptor");
  }

  /**
   * Gets media descriptors.
   */
  public List<MediaDescriptor> getMediaDescriptors() {
    // Null when the document has no m= lines, because `parseMediaDescriptors` stores the key only
    // for a non-empty list.
    return (List<MediaDescriptor>) parsedData.get("mediaDescriptor");
  }

  /**
   * Gets session attributes.
   */
  public List<AttributeInfo> getAttributes() {
    return (List<AttributeInfo>) parsedData.get("attribute");
  }

  /**
   * Returns whether the document passes validation.
   */
  public boolean isValid() {
    // Runs the checks again on every call; nothing is cached.
    try {
      validateSdp();
      return true;
    } catch (SdpException e) {
      return false;
    }
  }

  /**
   * Gets validation error message, or null if valid.
   */
  public String getValidationError() {
    try {
      validateSdp();
      return null;
    } catch (SdpException e) {
      return e.getMessage();
    }
  }

  /**
   * Gets the session ID from origin information.
   */
  public String getSessionId() {
    OriginInfo origin = getOrigin();
    return origin != null ? origin.sessionId : null;
  }

  /**
   * Normalizes SDP content into a list of trimmed, non-empty lines.
   */
  private List<String> normalizeSdpLines(String sdpContent) {
    List<String> result = new ArrayList<>();

    // Splits on LF or CRLF, so both line-ending styles give the same lines.
    String[] rawLines = sdpContent.split("\\r?\\n");
    for (String line : rawLines) {
      String trimmed = line.trim();
      // Blank and whitespace-only lines are dropped, and each kept line loses leading and trailing
      // whitespace.
      if (!trimmed.isEmpty()) {
        result.add(trimmed);
      }
    }
    return result;
  }

  /**
   * Parses SDP lines into structured data. This method orchestrates the parsing of different
   * sections of the SDP document in sequence.
   */
  private Map<String, Object> parseLines(List<String> sdpLines) throws SdpException {
    Map<String, Object> parsedSdp = new HashMap<>();
    // Works on a copy because `parseField` removes lines as it consumes them.
    List<String> workingLines = new ArrayList<>(sdpLines);

    // The phase order is the required line order; a line that appears after its phase has run
    // stays in `workingLines` and triggers the end-of-lines error below.
    parseRootDescription1(parsedSdp, workingLines);
    parseTimeDescriptors(parsedSdp, workingLines);
    parseRootDescription2(parsedSdp, workingLines);
    parseMediaDescriptors(parsedSdp, workingLines);
    // Runs after the media phase so it can see the "mediaDescriptor" entry.
    validateConnectionRequirements(parsedSdp);

    // to validate that no lines remain unparsed
    if (!workingLines.isEmpty()) {
      throw new SdpException("SDP descriptor has unexpected lines at the end");
    }

    return parsedSdp;
  }

  /**
   * Parses the first part of root description (fields before time descriptors).
   */
  private void parseRootDescription1(Map<String, Object> parsedSdp, List<String> workingLines)
      throws SdpException {
    // Each call consumes at most one line of its type, so a duplicated "v=" line stays at the
    // front and the mandatory o= call then fails with "Missing required field: origin".
    parseField(parsedSdp, workingLines, 'v', "version", true, false, this::parseVersion);
    parseField(parsedSdp, workingLines, 'o', "origin", true, false, this::parseOrigin);
    parseField(parsedSdp, workingLines, 's', "sessionName", true, false, this::parseDefault);
    parseField(parsedSdp, workingLines, 'i', "sessionInfo", false, false, this::parseDefault);
    parseField(parsedSdp, workingLines, 'u', "uri", false, false, this::parseDefault);
    parseField(parsedSdp, workingLines, 'e', "email", false, false, this::parseDefault);
    parseField(parsedSdp, workingLines, 'p', "phone", false, false, this::parseDefault);
    // A session-level c= line here satisfies the connection requirement for every media block.
    parseField(parsedSdp, workingLines, 'c', "connection", false, false, this::parseConnection);
    // b= may repeat, so its values are stored as a List of raw strings.
    parseField(parsedSdp, workingLines, 'b', "bandwidth", false, true, this::parseDefault);
  }

  /**
   * Parses time descriptors section with repeat patterns.
   */
  private void parseTimeDescriptors(Map<String, Object> parsedSdp, List<String> workingLines)
      throws SdpException {
    List<TimingInfo> timeDescriptors = new ArrayList<>();

    // t= is mandatory, so a document whose next line after the root fields is not t= fails here
    // with "Missing required field: time".
    TimingInfo firstTiming = (TimingInfo)
        parseField(parsedSdp, workingLines, 't', "time", true, false, this::parseTiming);
    if (firstTiming != null) {
      timeDescriptors.add(firstTiming);
      // Each t= line may be followed by any number of r= lines; the "repeat" and "time" map
      // entries end up holding the values from the last time block parsed.
      parseField(parsedSdp, workingLines, 'r', "repeat", false, true, this::parseDefault);

      // parse additional time descriptors until no more are found
      TimingInfo additionalTiming;
      // Keeps going while the next line starts with 't'; `parseField` returns null as soon as it
      // does not.
      while ((additionalTiming = (TimingInfo)
          parseField(parsedSdp, workingLines, 't', "time", false, false, this::parseTiming))
          != null) {
        timeDescriptors.add(additionalTiming);
        parseField(parsedSdp, workingLines, 'r', "repeat", false, true, this::parseDefault);
      }
    }

    // Because t= is mandatory this list always has at least one entry when parsing reaches this
    // point.
    if (!timeDescriptors.isEmpty()) {
      parsedSdp.put("timeDescriptor", timeDescriptors);
    }
  }

  /**
   * Parses the second part of root description (fields after time descriptors).
   */
  private void parseRootDescription2(Map<String, Object> parsedSdp, List<String> workingLines)
      throws SdpException {
    parseField(parsedSdp, workingLines, 'z', "timeZone", false, false, this::parseDefault);
    parseField(parsedSdp, workingLines, 'k', "encryptionKey", false, false, this::parseDefault);
    // Session-level a= lines are stored as a List of `AttributeInfo` under "attribute", which
    // `getAttributes` and `validateForDapi` read.
    parseField(parsedSdp, workingLines, 'a', "attribute", false, true, this::parseAttribute);
  }

  /**
   * Parses media descriptors section.
   */
  private void parseMediaDescriptors(Map<String, Object> rootParsedSdp, List<String> workingLines)
      throws SdpException {
    List<MediaDescriptor> mediaDescriptors = new ArrayList<>();
    // A separate scratch map keeps media-level i=, c=, b=, k= and a= values from overwriting the
    // session-level entries with the same keys.
    Map<String, Object> parsedSdp = new HashMap<>(); // For field values only

    // Each pass consumes one m= line plus its optional i, c, b, k and a lines in that order; the
    // loop ends when the next line is not m=.
    while (true) {
      MediaInfo firstMedia = (MediaInfo)
          parseField(parsedSdp, workingLines, 'm', "media", false, false, this::parseMedia);
      if (firstMedia == null) {
        break;
      }

      // The casts rely on the multiple flag: single fields come back as one object and repeating
      // ones as a List, with null when absent.
      String title = (String)
          parseField(parsedSdp, workingLines, 'i', "title", false, false, this::parseDefault);
      ConnectionInfo connection = (ConnectionInfo) parseField(
          parsedSdp, workingLines, 'c', "connection", false, false, this::parseConnection);
      List<String> bandwidth = (List<String>)
          parseField(parsedSdp, workingLines, 'b', "bandwidth", false, true, this::parseDefault);
      String encryptionKey = (String) parseField(
          parsedSdp, workingLines, 'k', "encryptionKey", false, false, this::parseDefault);
      List<AttributeInfo> attributes = (List<AttributeInfo>) parseField(
          parsedSdp, workingLines, 'a', "attribute", false, true, this::parseAttribute);

      // Each block's media-level fields come from the `parseField` return values, not from the
      // scratch map.
      mediaDescriptors.add(new MediaDescriptor(
          firstMedia,
          title,
          connection,
          bandwidth,
          encryptionKey,
          attributes));
    }

    if (!mediaDescriptors.isEmpty()) {
      rootParsedSdp.put("mediaDescriptor", mediaDescriptors);
    }
  }

  /**
   * Core parsing method that extracts and processes SDP fields by line type. This is the
   * central parsing engine that handles different field types and their requirements.
   *
    *@param parsedSdp    the map to store parsed field values (e.g., "version" -> parsed value)
    *@param workingLines        SDP lines to parse (consumed as processed)
    *@param sdpType         the SDP field type character (v, o, s, i, u, etc.)
    *@param name           the field name used as the map key (e.g., "version", "origin")
    *@param mandatory        whether this field must be present
    *@param multiple         whether this field can appear multiple times and return collection
    *@param parseFunction    function to parse the field value
    *@return single parsed object, collection of parsed objects (if multiple=true), or null (if no
   * field found)
   * @throws SdpException if a line is malformed, parsing fails, or a mandatory field is missing
   */
  private Object parseField(Map<String, Object> parsedSdp, List<String> workingLines, char sdpType,
      String name, boolean mandatory, boolean multiple, FieldParser parseFunction)
      throws SdpException {
    // `parsedValues` collects parser results, while `parsedCount` counts consumed lines, which
    // drives the mandatory check and the one-line limit for non-repeating fields.
    List<Object> parsedValues = new ArrayList<>();
    int parsedCount = 0;

    // Stops at the first line of another type, so same-type lines are taken only while they are
    // contiguous at the front.
    while (!workingLines.isEmpty() && workingLines.get(0).charAt(0) == sdpType
        && (parsedCount == 0 || multiple)) {
      String line = workingLines.get(0);
      Matcher match = VALID_SDP_LINE_PATTERN.matcher(line);

      // A line starting with the right letter but lacking "=" in second position, such as "vx",
      // fails here.
      if (!match.matches()) {
        throw new SdpException("Invalid SDP line format: " + line);
      }

      Object parsedValue = parseFunction.parse(match.group(2));
      if (parsedValue != null) {
        parsedValues.add(parsedValue);
      }
      parsedCount += 1;
      // Removing the consumed line exposes the next line for the loop test and for later phases.
      workingLines.remove(0);
    }

    // An absent optional field is not an error; it just yields null and no map entry.
    if (parsedCount == 0 && mandatory) {
      throw new SdpException("Missing required field: " + name);
    }

    if (!parsedValues.isEmpty()) {
      // Non-repeating fields store and return the single value; repeating ones store and return
      // the List, which is the same object in both places.
      Object result = multiple ? parsedValues : parsedValues.get(0);
      parsedSdp.put(name, result);
      return multiple ? parsedValues : parsedValues.get(0);
    }

    return null;
  }

  // Parsers for different fields

  private Object parseDefault(String content) {
    return content;
  }

  private Object parseVersion(String content) throws SdpException {
    // Only the exact string "0" is accepted, so "v= 0" or "v=1" is rejected.
    if (!"0".equals(content)) {
      throw new SdpException("Invalid version (" + content + ")");
    }
    return content;
  }

  private Object parseOrigin(String content) throws SdpException {
    // Splitting on a single space means a double space yields an empty term and a wrong term
    // count.
    String[] terms = content.split(" ");
    if (terms.length != 6) {
      throw new SdpException("Failed to parse origin field - incorrect number of terms");
    }

    if (!"IN".equals(terms[3])) {
      throw new SdpException("Failed to parse origin field - unsupported nettype");
    }
    if (!"IP4".equals(terms[4])) {
      throw new SdpException("Failed to parse origin field - unsupported addrtype");
    }

    String ipAddress = terms[5];
    if (!ValidationRegex.IP_V4_PATTERN.matcher(ipAddress).matches()) {
      throw new SdpException("Failed to parse origin field - invalid unicast-address");
    }

    int[] address = Arrays.stream(ipAddress.split("\\.")).mapToInt(Integer::parseInt).toArray();

    return new OriginInfo(terms[0], terms[1], terms[2], terms[3], terms[4], address);
  }

  private Object parseConnection(String content) throws SdpException {
    String[] terms = content.split(" ");
    if (terms.length != 3) {
      throw new SdpException("Failed to parse connection field - incorrect number of terms");
    }

    if (!"IN".equals(terms[0])) {
      throw new SdpException("Failed to parse connection field - unsupported nettype");
    }
    if (!"IP4".equals(terms[1])) {
      throw new SdpException("Failed to parse connection field - unsupported addrtype");
    }

    String connectionAddress = terms[2];
    String[] addressTerms = connectionAddress.split("/");
    if (addressTerms.length > 3) {
      throw new SdpException(
          "Failed to parse connection field - invalid number of terms in connection address");
    }

    String baseAddress = addressTerms[0];
    if (!ValidationRegex.IP_V4_PATTERN.matcher(baseAddress).matches()) {
      throw new SdpException("Failed to parse connection field - invalid base multicast address");
    }

    int[] address = Arrays.stream(baseAddress.split("\\.")).mapToInt(Integer::parseInt).toArray();

    Integer ttl = null;
    // The ttl check runs only when a second "/" term exists, and the count check below only when a
    // third does.
    if (addressTerms.length >= 2) {
      if (!ValidationRegex.UINT8_PATTERN.matcher(addressTerms[1]).matches()) {
        throw new SdpException("Failed to parse connection field - invalid ttl");
      }
      ttl = Integer.parseInt(addressTerms[1]);
    }

    Integer nAddr = null;
    if (addressTerms.length >= 3) {
      if (!ValidationRegex.UINT8_PATTERN.matcher(addressTerms[2]).matches()) {
        throw new SdpException("Failed to parse connection field - invalid number of addresses");
      }
      nAddr = Integer.parseInt(addressTerms[2]);
    }

    return new ConnectionInfo(terms[0], terms[1], address, ttl, nAddr);
  }

  private Object parseTiming(String content) throws SdpException {
    String[] terms = content.split(" ");
    if (terms.length != 2) {
      throw new SdpException("Failed to parse timing field - incorrect number of terms");
    }

    return new TimingInfo(terms[0], terms[1]);
  }

  private Object parseMedia(String content) throws SdpException {
    String[] terms = content.split(" ");
    // At least four terms are needed; extra format tokens beyond terms[3] pass this check but are
    // not stored.
    if (terms.length < 4) {
      throw new SdpException("Failed to parse media field - incorrect number of terms");
    }

    if (!"audio".equals(terms[0])) {
      throw new SdpException("Failed to parse media field - unsupported media");
    }
    if (!"RTP/AVP".equals(terms[2])) {
      throw new SdpException("Failed to parse media field - unsupported proto");
    }
    // The first format token must match `UINT8_PATTERN`, for example "96" in "audio 5004 RTP/AVP
    // 96".
    if (!ValidationRegex.UINT8_PATTERN.matcher(terms[3]).matches()) {
      throw new SdpException("Failed to parse media field - invalid format");
    }

    String portField = terms[1];
    // For "5004/2" the port is 5004 and `nPorts` is 2; a third "/" term is rejected.
    String[] portTerms = portField.split("/");
    if (portTerms.length > 2) {
      throw new SdpException("Failed to parse media field - invalid number of terms in port subfield");
    }

    String portStr = portTerms[0];
    if (!ValidationRegex.UINT16_PATTERN.matcher(portStr).matches()) {
      throw new SdpException("Failed to parse media field - invalid port");
    }

    int port = Integer.parseInt(portStr);

    Integer nPorts = null;
    if (portTerms.length >= 2) {
      if (!ValidationRegex.UINT8_PATTERN.matcher(portTerms[1]).matches()) {
        throw new SdpException("Failed to parse media field - invalid number of ports");
      }
      nPorts = Integer.parseInt(portTerms[1]);
    }

    return new MediaInfo(terms[0], terms[2], terms[3], port, nPorts);
  }

  private Object parseAttribute(String content) throws SdpException {
    Matcher match = ATTRIBUTE_PATTERN.matcher(content);
    if (!match.matches()) {
      throw new SdpException("Failed to parse attribute field - incorrect format");
    }

    String name = match.group(1);
    // A missing value group yields Boolean.TRUE, so "a=recvonly" becomes a flag and "a=mid:1" a
    // String value.
    Object value = match.group(2) != null ? match.group(2) : true;

    return new AttributeInfo(name, value);
  }

  private void validateConnectionRequirements(Map<String, Object> parsedSdp)
      throws SdpException {
    @SuppressWarnings("unchecked")
    List<MediaDescriptor> mediaList = (List<MediaDescriptor>) parsedSdp.get("mediaDescriptor");
    // The check passes when there is no media at all, or when a session c= line exists; otherwise
    // every media block needs its own c= line, and the first one without it fails.
    boolean hasSessionConnection = parsedSdp.containsKey("connection");

    if (!hasSessionConnection && mediaList != null) {
      for (MediaDescriptor media : mediaList) {
        if (media.connection == null) {
          throw new SdpException(
              "The SDP descriptor requires a session connection field or a "
                  + "connection field for each media description");
        }
      }
    }
  }

  /**
   * Validates the overall SDP document structure and required fields.
   */
  private void validateSdp() throws SdpException {
    // Checks use key presence in `parsedData`, in the order version, origin, session name, timing,
    // and report only the first one missing.
    if (parsedData.isEmpty()) {
      throw new SdpException("SDP document cannot be empty");
    }

    if (!parsedData.containsKey("version")) {
      throw new SdpException("SDP document must contain version line (v=)");
    }

    if (!parsedData.containsKey("origin")) {
      throw new SdpException("SDP document must contain origin line (o=)");
    }

    if (!parsedData.containsKey("sessionName")) {
      throw new SdpException("SDP document must contain session name line (s=)");
    }

    if (!parsedData.containsKey("timeDescriptor")) {
      throw new SdpException("SDP document must contain timing information");
    }
  }

  /**
   * Validates SDP for DAPI compatibility.
   */
  public void validateForDapi() throws SdpException {
    // Keeps only media whose type is "audio" and whose protocol is "RTP/AVP"; at least one must
    // exist.
    List<MediaDescriptor> allMediaDescriptors = getMediaDescriptors();
    List<MediaDescriptor> audioMediaDescriptors = allMediaDescriptors != null
        ? allMediaDescriptors.stream()
            .filter(md -> md.media != null
            && "audio".equals(md.media.media)
            && "RTP/AVP".equals(md.media.proto))
            .toList()
        : Collections.emptyList();

    if (audioMediaDescriptors.isEmpty()) {
      throw new SdpException("SDP must contain at least one RTP/AVP audio media.");
    }

    // check group DUP
    List<AttributeInfo> groupDupAttrs = getAttributes() != null
        ? getAttributes().stream()
            .filter(attr -> "group".equals(attr.name)
                && attr.value instanceof String
                && ((String) attr.value).startsWith("DUP "))
            .toList()
        : Collections.emptyList();

    // Only session-level attributes are searched for "group" values starting with "DUP ".
    if (groupDupAttrs.size() > 1) {
      throw new SdpException("SDP must contain at most one a=group:DUP line.");
    }

    if (groupDupAttrs.size() == 1) {
      String groupValue = (String) groupDupAttrs.get(0).value;
      // "DUP 1 2" splits into three parts, giving mids "1" and "2"; any other count, such as "DUP
      // 1", is rejected.
      String[] groupParts = groupValue.split(" ");
      if (groupParts.length != 3) {
        throw new SdpException("DUP group must contain exactly 2 mids.");
      }

      String mid1 = groupParts[1];
      String mid2 = groupParts[2];

      // A DUP group needs two audio media for its two mids to refer to.
      if (audioMediaDescriptors.size() < 2) {
        throw new SdpException("SDP must contain at least two RTP/AVP audio media for DUP group.");
      }

      String firstMid = null;
      String secondMid = null;
      int found = 0;
      // Takes the first "mid" attribute of each audio medium in order, skipping media with no
      // attributes or no mid, until two mids are found.
      for (int i = 0; i < audioMediaDescriptors.size() && found < 2; i++) {
        List<AttributeInfo> attrs = audioMediaDescriptors.get(i).attributes;
        if (attrs == null) {
          continue;
        }
        for (AttributeInfo attr : attrs) {
          if ("mid".equals(attr.name) && attr.value instanceof String) {
            if (found == 0) {
              firstMid = (String) attr.value;
            } else if (found == 1) {
              secondMid = (String) attr.value;
            }
            found++;
            break;
          }
        }
      }

      // The order matters: "DUP 2 1" fails when the first two mids found are "1" then "2"; a null
      // `secondMid` also fails here.
      if (!mid1.equals(firstMid) || !mid2.equals(secondMid)) {
        throw new SdpException(
            "DUP group mids must match the mids of the first and second RTP/AVP audio media.");
      }
    }
  }

  @Override
  public String toString() {
    // Calls `isValid`, so each `toString` call re-runs validation.
    return "SdpDocument{sessionId='" + getSessionId() + "', valid=" + isValid() + "}";
  }

  /**
   * Functional interface for parsing SDP field content into objects.
   */
  private interface FieldParser {
    /**
     * A custom interface lets the field parsers, passed as method references, throw the checked
     * `SdpException`.
     */
    Object parse(String content) throws SdpException;
  }
}
