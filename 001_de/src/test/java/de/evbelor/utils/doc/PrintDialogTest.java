package de.evbelor.utils.doc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/** Needs a display (PrintDialog is a JDialog); skipped when headless. */
public class PrintDialogTest {

	/** The last of several pages used to come out blank or cut. */
	@Test
	public void lastPageIsPrinted() throws Exception {
		// PrintDialog is a JDialog, so the test is skipped when there is no display.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		final PageFormat pf = new PageFormat();
		final BufferedImage page = new BufferedImage((int) pf.getWidth(), (int) pf.getHeight(), BufferedImage.TYPE_INT_RGB);
		// The dialog is built and printed on the event dispatch thread; an assertion failing
		// inside still fails the test through invokeAndWait.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				PrintDialog dialog = new PrintDialog("", false);
				JEditorPane pane = (JEditorPane) ((JScrollPane) dialog.getContentPane().getComponent(0)).getViewport().getView();
				// a little more than one page: the last page holds only a few lines
				StringBuilder html = new StringBuilder();
				// Lines are added until the text is 60 points taller than one imageable page, so
				// there are two pages and the second holds only a few lines.
				for (int i = 1; pane.getHeight() < pf.getImageableHeight() + 60; i++) {
					html.append("<p>Line ").append(i).append("</p>");
					pane.setText("<html><body>" + html + "</body></html>");
					// The width is set to 400 before the height is read, so the preferred height
					// is computed for that width.
					pane.setSize(400, 10);
					pane.setSize(400, pane.getPreferredSize().height);
				}
				// Page indices start at 0, so 1 is the second and last page.
				int lastPage = 1;

				Graphics2D g = page.createGraphics();
				g.setColor(Color.WHITE);
				// A white background makes any dark pixel count as printed text.
				g.fillRect(0, 0, page.getWidth(), page.getHeight());
				try {
					// the pane paints on every second call for a page
					assertEquals(Printable.PAGE_EXISTS, ((Printable) pane).print(g, pf, lastPage));
					((Printable) pane).print(g, pf, lastPage);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				g.dispose();
				dialog.dispose();
			}
		});
		// Only the low byte (blue) is tested; a value below 128 counts as dark.
		int dark = 0;
		for (int y = 0; y < page.getHeight(); y++)
			for (int x = 0; x < page.getWidth(); x++)
				if ((page.getRGB(x, y) & 0xff) < 128) dark++;
		assertTrue("last page is blank", dark > 0);
	}
}
