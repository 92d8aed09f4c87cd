package unnamed;

/**
 * A simple text formatter class that substitutes arguments into text templates. Arguments
 * are selected using zero-based array indices enclosed in curly braces (eg; "{0}", "{1}").
 */
public final class TemplateFormatter {

  public static String format(String template, String[] args) {
    // A null template or null args throws. An empty template returns "".
    if (template == null || args == null)
      throw new IllegalArgumentException();
    StringBuffer buf = new StringBuffer();
    int index = 0;
    while (index < template.length()) {
      // Copy string up to next argument
      int curly = template.indexOf('{', index);
      if (curly == -1) {
        buf.append(template.substring(index));
        index = template.length();
      }
      else {
        // The closing brace is searched for from the opening one. "Ch {0}" with {"5"} gives "Ch
        // 5". A missing '}', a non-numeric index or an out-of-range index all throw "Bad
        // template".
        int curly2 = template.indexOf('}', curly);
        if (curly2 == -1)
          throw new IllegalArgumentException("Bad template");
        buf.append(template.substring(index, curly));
        // Lookup argument
        try {
          buf.append(args[Integer.parseInt(template.substring(curly + 1, curly2))]);
          index = curly2 + 1;
        }
        catch (Exception e) {
          throw new IllegalArgumentException("Bad template");
        }
      }
    }
    return buf.toString();
  }

}
