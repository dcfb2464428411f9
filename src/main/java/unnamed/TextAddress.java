/*
 * Address that also holds a text value, read by getText and replaced by setText.
 */
package unnamed;

public interface TextAddress extends Address
{
  public abstract String getText();

  public abstract void setText(String text);
}
