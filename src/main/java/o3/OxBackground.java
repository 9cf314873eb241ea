/*
 * A picture behind the figures on the turtle canvas. make loads an image file and makes the new
 * object the canvas's background, which the canvas paints centred, before the figures; clear
 * takes the background away. The image itself is not serialized.
 */
package o3;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;

import javax.imageio.ImageIO;

public class OxBackground extends OxObject {
  private static final long serialVersionUID = 7731862095402557318L;
  /** The background being shown, or null. */
  static volatile OxBackground background;
  String fname;
  transient BufferedImage image;

  static {
    try {
      HashMap<String, Method> m = (HashMap<String, Method>) methstab.get("OxObject").clone();
      methstab.put("OxBackground", m);
      CmdAlias.set(OxBackground.class, "background", m);
    } catch (Exception ex) {
      UI.printErr(ex.toString());
    }
  }

  public OxBackground() {
    cname = "OxBackground";
    setSelfProp();
  }

  OxBackground(OxObject p, String f, BufferedImage img) {
    parent = p;
    cname = "OxBackground";
    setSelfProp();
    fname = f;
    image = img;
  }

  public String getTypeName() {
    return UI.getMsg("BackgroundObjName");
  }

  public String getValueStr() {
    return fname == null ? "" : fname;
  }

  /** Paints the image with its centre at the origin, which the canvas has put at its centre. */
  public void draw(Graphics2D g) {
    BufferedImage img = image;
    if (img != null) g.drawImage(img, -img.getWidth() / 2, -img.getHeight() / 2, null);
  }

  /**
   * Loads the named image file and shows it as the background; a file that cannot be read as an
   * image is reported and gives undef.
   */
  public OxObject make(OxObject ctx, OxObject[] args) {
    if (args.length != 1) return OxUndef.getUndef();
    String f = args[0].toString();
    BufferedImage img = null;
    try {
      img = ImageIO.read(new File(f));
    } catch (IOException e) {
      img = null;
    }
    if (img == null) {
      UI.printErr(UI.getMsg("ErrorReadImage") + ": " + f);
      return OxUndef.getUndef();
    }
    OxBackground b = new OxBackground(this, f, img);
    background = b;
    UI.tcanvas.repaint();
    return b;
  }

  public OxObject clear(OxObject ctx, OxObject[] args) {
    background = null;
    UI.tcanvas.repaint();
    return this;
  }
}
