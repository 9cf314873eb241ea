/*
 * The row header of the editor's scroll pane: paints each line's number, right-aligned, beside
 * that line of the edit area. It uses the area's font, is as wide as the largest line number needs
 * and as tall as the area, and repaints whenever the document or the area's font changes.
 */
package o3;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;

public class LineNumberView extends JComponent {
	private static final long serialVersionUID = 6293042178915840512L;
	/** Blank space in pixels on each side of the numbers. */
	private static final int MARGIN = 5;
	EditArea area;

	public LineNumberView(EditArea a) {
		area = a;
		setFont(area.getFont());
		setBackground(new Color(230, 230, 230));
		setForeground(Color.GRAY);
		setOpaque(true);
		area.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				update();
			}

			public void removeUpdate(DocumentEvent e) {
				update();
			}

			public void changedUpdate(DocumentEvent e) {
			}
		});
		area.addPropertyChangeListener("font", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				setFont(area.getFont());
				update();
			}
		});
	}

	/** Width and height may both have changed, so the scroll pane lays out again. */
	private void update() {
		revalidate();
		repaint();
	}

	@Override
	public Dimension getPreferredSize() {
		int lines = area.getDocument().getDefaultRootElement().getElementCount();
		int digits = Math.max(2, String.valueOf(lines).length());
		FontMetrics fm = getFontMetrics(getFont());
		return new Dimension(fm.charWidth('0') * digits + MARGIN * 2, area.getPreferredSize().height);
	}

	@Override
	protected void paintComponent(Graphics g) {
		Rectangle clip = g.getClipBounds();
		g.setColor(getBackground());
		g.fillRect(clip.x, clip.y, clip.width, clip.height);
		g.setColor(getForeground());
		g.setFont(getFont());
		FontMetrics fm = g.getFontMetrics();
		int right = getWidth() - MARGIN;

		// Only the lines that meet the clip are drawn; their offsets come from the area's layout.
		Element root = area.getDocument().getDefaultRootElement();
		int first = root.getElementIndex(area.viewToModel2D(new Point(0, clip.y)));
		int last = root.getElementIndex(area.viewToModel2D(new Point(0, clip.y + clip.height)));
		for (int i = first; i <= last; i++) {
			try {
				Rectangle2D r = area.modelToView2D(root.getElement(i).getStartOffset());
				if (r == null)
					continue;
				String num = String.valueOf(i + 1);
				int y = (int) r.getY() + fm.getAscent();
				g.drawString(num, right - fm.stringWidth(num), y);
			} catch (BadLocationException e) {
			}
		}
	}
}
