package unnamed;

import java.util.Collections;
import java.util.List;

/**
 * A {@link Setting} consisting of a name, a list of strings and a boolean value.
 */
public abstract class StringListSetting implements Setting<StringListSetting> {

  public final String name;
  public final List<String> values;
  public final boolean hidden;

  public StringListSetting(String name, List<String> values, boolean hidden) {
    this.name = name;
    // A read-only view of the caller's list. Later changes to that list still show through, and a
    // null list throws NullPointerException.
    this.values = Collections.unmodifiableList(values);
    this.hidden = hidden;
  }
}
