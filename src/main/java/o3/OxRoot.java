/*
 * The root object: its properties are the program's globals, among them each script class's
 * prototype under its alias. init builds a fresh root for every run.
 */
package o3;

public class OxRoot extends OxObject {
  private static final long serialVersionUID = 6190536371618271452L;
  static OxRoot root = new OxRoot();

  public OxRoot() {
    cname = "OxRoot";
    setSelfProp();
  }

  public static OxRoot getRoot() {
    return root;
  }

  /** Makes a new root and binds the globals; the prototypes made here take it as their parent. */
  public static OxRoot init() {
    root = new OxRoot();
    TurtleCanvas c = UI.tcanvas;
    OxObject[] protos = {
      new OxArray(), new OxTimer(), new OxTextFile(), new OxWebClient(), new OxStore(),
      OxSystem.getSystem(), new OxSerialIO(), new OxBoolean(true), new OxBoolean(false),
      OxUndef.getUndef(), new OxStream(), new OxButton(c), new OxTxtFld(c), new OxTxtLst(c),
      new OxTxtArea(c, false), new OxSlider(c), new OxCmbBox(c), new OxGraphics(), new OxBackground(),
      new OxMelodyInstrument(), new OxMelody(), new OxDrumInstrument(), new OxDrumMelody()};
    String[] names = {
      "array", "timer", "textfile", "webClient", "server", "system", "serial", "true", "false",
      "undef", "console", "guiButton", "guiField", "guiList", "guiArea", "guiSlider", "guiMenu",
      "figure", "background", "instrument", "melody", "drum", "drumMelody"};
    for (int i = 0; i < names.length; i++) root.putProp(names[i], protos[i]);
    root.putProp("_langcode", new OxString(UI.getMsg("LangCode")));
    return root;
  }

  public String getTypeName() { return "Root"; }
}
