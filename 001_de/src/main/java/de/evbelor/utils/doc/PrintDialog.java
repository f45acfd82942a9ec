/*
 * Shows an HTML string in a scrollable editor pane inside a dialog, with a PRINT button above it
 * that prints the pane. The inner pane is both the Pageable and the Printable of the print job.
 * printHTML sets a portrait default page format and hands the pane to a new PrinterJob. The job
 * then asks it for the page count, the format and the printable, and calls print for each page
 * index. Both the page count and the slice painted for each page come from the pane's current
 * height divided by the imageable page height.
 */
package de.evbelor.utils.doc;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

public class PrintDialog  extends JDialog
{
    public PrintDialog(String doc_s,boolean modal) throws HeadlessException
    {      
        // The shared root frame from JOptionPane is the owner, since this dialog has no
        // caller-given parent.
        super(JOptionPane.getRootFrame(),modal);
        // Must be final so the anonymous listener below can reach it.
        final MyJEditorPane doc = new MyJEditorPane("text/html", doc_s);
        JButton print = new JButton("PRINT");
        print.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                doc.printHTML();
            }
        });
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(new JScrollPane(doc), BorderLayout.CENTER);        
        getContentPane().add(print, BorderLayout.NORTH);
    }  

    /** A JEditorPane that knows how to print itself. */
    class MyJEditorPane extends JEditorPane implements Printable, Pageable {
        /**
         * Set only by printHTML, and read by getNumberOfPages and getPageFormat, so a job must not
         * query them before printHTML has run.
         */
        private PageFormat pf;
        /**
         * Starts at 0, so the first call paints nothing and leaves it at 1. Each later call
         * paints, resets it to 0 and raises it back to 1. It is never reset between jobs.
         */
        int cnt=0;

        public MyJEditorPane(String type, String text) {
            super(type,text);
        }

        void printHTML() {
            PrinterJob job = PrinterJob.getPrinterJob();
            PageFormat jpf = job.defaultPage();
            jpf.setOrientation(PageFormat.PORTRAIT);
            pf=jpf;

            // With the pane as the Pageable, no page dialog is shown, and the job takes the page
            // count and the format from the methods below.
            job.setPageable(this);

            try {
                job.print();
            } catch (PrinterException e) {
                e.printStackTrace();
                // PrintDialog.this places the error message over this dialog.
                JOptionPane.showMessageDialog(PrintDialog.this, e.getLocalizedMessage());
            }
        }

        /**
         * The pf parameter hides the field, so slicing uses the format the job passes in.
         */
        public int print(Graphics pg, PageFormat pf, int pi)
        throws PrinterException {

            //Get the dimensions of the text, and the image.
            int totalWidth = getBounds().width;
            int totalHeight = getBounds().height;

            int pageHeight = (int) pf.getImageableHeight();

            // With a pane 1500 high and pages 648 high, indexes 0, 1 and 2 start at 0, 648 and
            // 1296 and exist. Index 3 starts at 1944, which is at least 1500, so it ends the job.
            if (pi*pageHeight >= totalHeight)
                return Printable.NO_SUCH_PAGE;
            
            // Only paint on every second call for a page.
            if (cnt>0) {
                // Translate the Graphics to start at the correct offsets for this page.
                Graphics2D g2 = (Graphics2D) pg;
                g2.translate(pf.getImageableX(), pf.getImageableY());  
                
                // Translate the Graphics again so that only the text for this page is displayed.
                g2.translate(0, 1-pi*pageHeight);  
                
                // Clip the Graphics to the current page.
                if (pi*pageHeight+pageHeight>totalHeight)
                    pageHeight = totalHeight - pi*pageHeight;
                // The y offset uses the full imageable height, because pageHeight may have been
                // cut for the last page. For page 2 of the 1500-high example, pageHeight becomes
                // 1500 minus 1296, which is 204.
                g2.setClip(1, pi*(int)pf.getImageableHeight()+1, totalWidth-1, pageHeight-1);
            
                // Paint the text for this page.
                this.paint(g2);
                cnt=0;
            }
            cnt++;
            
            return Printable.PAGE_EXISTS;
            
        }

        public int getNumberOfPages() {
            int totalHeight = getBounds().height;
            // Whole pages, plus one for the rest: 1500 divided by 648 is 2.31, which gives 2, so 3
            // pages are reported.
            int up = (int) (totalHeight / pf.getImageableHeight());
            return 1+up;
        }

        public PageFormat getPageFormat(int pi) throws IndexOutOfBoundsException {
            // Every page index gets the same portrait format.
            return pf;
        }

        public Printable getPrintable(int pi) throws IndexOutOfBoundsException {
            return this;
        }
    }
}
