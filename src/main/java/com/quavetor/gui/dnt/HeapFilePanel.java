/*
 * Draws a parsed Dnt heap file in a Swing component, either as a layered tree of boxes joined by
 * lines or as a raw column of every element with its file start and end offsets to the left.
 * setDnt wraps each heap-file element in an inner Element, links parents to children, fills the
 * tree rows and flags that box sizes must be measured. The next paint measures every box with the
 * live Graphics, then lays out and draws the current mode. The Controls bar feeds it: Open parses
 * a chosen file into setDnt, and Raw switches modes through setPaintRaw.
 */
package com.quavetor.gui.dnt;

import com.quavetor.dnt.Dnt;
import com.quavetor.dnt.IHeapFileElement;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.BitSet;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JToggleButton;

public class HeapFilePanel extends JComponent
{
    private static final long serialVersionUID = 1L;

    /** Space between lines in element boxes */
    private static final int LINE_SPACING = 2;
    
    /** Space between element boxes */
    private static final int BOX_SPACING = 5;
    
    /** Space between tree layers */
    private static final int TREE_SPACING = 50;
    
    /**
     * Built in the constructor but never added to this panel; main places it in the frame's south
     * region.
     */
    private Controls mControls;
    private Dnt mDnt;
    
    private Element mHeader;
    private Element [] mModelDescriptors;
    private Element [] mPartitionDescriptors;
    /**
     * Rows of the tree layout, with row 0 holding only the header. The rows share Element objects
     * with mModelDescriptors and mPartitionDescriptors, so positions set while painting boxes are
     * the ones read back when drawing links.
     */
    private Element [][] mTreeElements;
    /**
     * Wrappers of mDnt.elementAtIndex, separate objects from the tree wrappers, so raw and tree
     * layouts keep their own positions.
     */
    private Element [] mRawElements;
    
    /**
     * Set by setDnt and cleared by initialiseElement; box sizes stay 0×0 until then because
     * measuring text needs a Graphics.
     */
    private boolean mNeedsInitialisation;
    private boolean mPaintRaw = false;
    
    /**
     * Constructor
     */
    public HeapFilePanel ()
    {
        mControls = new Controls();
    }
    
    /**
     * Set raw painting
     * 
     * @param raw Raw if true, boxes & links otherwise
     */
    private void setPaintRaw (boolean raw)
    {
        // Skips the repaint when the mode is unchanged.
        if (mPaintRaw == raw)
        {
            return;
        }
        
        mPaintRaw = raw;
        repaint();
    }
    
    /**
     * Set the dnt
     * 
     * @param dnt The dnt to display
     */
    public void setDnt (Dnt dnt)
    {
     
        // dnt must be non-null, since its header is read at once; every wrapper is rebuilt,
        // discarding the previous layout and links.
        mDnt = dnt;
        
        mHeader = new Element(mDnt.getHeader());
        
        mModelDescriptors = new Element[mDnt.numModelDescriptors()];
        for (int i = 0; i < mModelDescriptors.length; i++)
        {
            mModelDescriptors[i] = new Element(mDnt.modelDescriptorAtIndex(i));
        }
        
        mPartitionDescriptors = new Element[mDnt.numPartitionDescriptors()];
        for (int i = 0; i < mPartitionDescriptors.length; i++)
        {
            mPartitionDescriptors[i] = new Element(mDnt.partitionDescriptorAtIndex(i));
        }
        
        mRawElements = new Element [mDnt.numElements()];
        for (int i = 0; i < mRawElements.length; i++)
        {
            mRawElements[i] = new Element(mDnt.elementAtIndex(i));
        }
        
        if (mDnt.getHeader().getHeaderVersion() >= 3L)
        {
            // Header links to model descriptors
            for (int i = 0; i < mModelDescriptors.length; i++)
            {
                mHeader.mChildren.add(mModelDescriptors[i]);
                mModelDescriptors[i].mParents.add(mHeader);
                
                // Bit j of a model's mask selects partition descriptor j; bits at or beyond the
                // partition count are never read. A partition set in several masks gets several
                // parents and so several incoming lines.
                BitSet partitionsMask = ((Dnt.ModelDescriptor) mModelDescriptors[i].mElement).getPartitionsMask(); 
                for (int j = 0; j < mPartitionDescriptors.length; j++)
                {
                    if (partitionsMask.get(j))
                    {
                        mModelDescriptors[i].mChildren.add(mPartitionDescriptors[j]);
                        mPartitionDescriptors[j].mParents.add(mModelDescriptors[i]);
                    }
                }
            }
            
            // Three rows: header, models, partitions.
            mTreeElements = new Element[3][];
            mTreeElements[0] = new Element[]{mHeader};
            mTreeElements[1] = mModelDescriptors;
            mTreeElements[2] = mPartitionDescriptors;
        }
        else
        {
            // Header links directly to partition descriptors
            for (int i = 0; i < mPartitionDescriptors.length; i++)
            {
                mHeader.mChildren.add(mPartitionDescriptors[i]);
                mPartitionDescriptors[i].mParents.add(mHeader);
            }
            
            // Here model descriptors are still wrapped and measured but sit in no row, so they are
            // never drawn.
            mTreeElements = new Element[2][];
            mTreeElements[0] = new Element[]{mHeader};
            mTreeElements[1] = mPartitionDescriptors;
        }
        
        // Measuring is left to paint, which has a Graphics with the right font.
        mNeedsInitialisation = true;
        repaint();
    }
    
    
    private void initialiseElement (Graphics g)
    {
        // Cleared first so the measuring runs once per setDnt.
        mNeedsInitialisation = false;
        
        mHeader.init(g);
        
        for (int i = 0; i < mModelDescriptors.length; i++)
        {
            mModelDescriptors[i].init(g);
        }
        
        for (int i = 0; i < mPartitionDescriptors.length; i++)
        {
            mPartitionDescriptors[i].init(g);
        }
        
        // Raw wrappers are measured too, so switching to raw mode needs no new pass.
        for (int i = 0; i < mRawElements.length; i++)
        {
            mRawElements[i].init(g);
        }
    }
    
    private void drawStringCentred (Graphics g, String str, int x, int y, int width)
    {
        FontMetrics fm = g.getFontMetrics();
        // Offsets x by half the spare width: a 60-pixel string in a width of 100 starts at x + 20;
        // a string wider than the width shifts left of x.
        g.drawString(str, x + (width - fm.stringWidth(str))/2, y);
    }
    
    private void drawBorder (Graphics g, int x, int y, int width, int height)
    {
        g.setColor(Color.WHITE);
        g.fillRect(x, y, width, height);
        g.setColor(Color.BLACK);
        // drawRect covers width + 1 by height + 1 pixels, so the outline reaches one pixel beyond
        // the fill at the right and bottom.
        g.drawRect(x, y, width, height);
    }
    
    public void paint (Graphics g)
    {
        // Runs before measuring so init and every later paint use the same 16-point plain font;
        // box sizes come from this font.
        g.setFont(g.getFont().deriveFont(Font.PLAIN, 16.0f));
        
        if (mDnt == null)
        {
            return;
        }
                
        if (mNeedsInitialisation)
        {
            initialiseElement(g);
        }
        
        if (mPaintRaw)
        {
            // Find largest box size
            int boxWidth = 0;
            // Width of the widest offset numeral; it reserves a left column, and boxes start after
            // it plus spacing.
            int offsetWidth = 0;
            for (int i = 0; i < mRawElements.length; i++)
            {
                boxWidth = Math.max(boxWidth, mRawElements[i].getSize().width);
                offsetWidth = Math.max(offsetWidth, g.getFontMetrics().stringWidth("" + mRawElements[i].mRawStart));
                offsetWidth = Math.max(offsetWidth, g.getFontMetrics().stringWidth("" + mRawElements[i].mRawEnd));
            }
            
            int y = BOX_SPACING;
            for (int i = 0; i < mRawElements.length; i++)
            {
                int height = g.getFontMetrics().getHeight();
                Point loc = new Point(BOX_SPACING + offsetWidth + BOX_SPACING, y);
                
                Dimension size = mRawElements[i].getSize();
                // Every raw box takes the widest width but keeps its own height.
                Dimension boxSize = new Dimension(boxWidth, size.height);
                mRawElements[i].setPosition(loc, boxSize);
                mRawElements[i].paint(g);
                
                // Start offset sits one font height below the box top and end offset on the box's
                // bottom edge: with a box at y = 5, height 80 and font height 19, baselines are 24
                // and 85.
                g.drawString("" + mRawElements[i].mRawStart, BOX_SPACING, y + height);
                g.drawString("" + mRawElements[i].mRawEnd, BOX_SPACING, y + size.height);
                y += size.height + BOX_SPACING;
            }
            
        }
        else
    
        {
            // Each level is a left-to-right row; the next row starts below the row's tallest box
            // plus TREE_SPACING.
            Point loc = new Point();
            
            loc.y = BOX_SPACING;
            for (int level = 0; level < mTreeElements.length; level++)
            {
                loc.x = BOX_SPACING;
                int maxHeight = 0;
                for (int i = 0; i < mTreeElements[level].length; i++)
                {
                    Dimension size = mTreeElements[level][i].getSize();
                    // setPosition copies the values, so the shared loc can keep moving.
                    mTreeElements[level][i].setPosition(loc, size);
                    mTreeElements[level][i].paint(g);
                    loc.x += size.width + BOX_SPACING;
                    maxHeight = Math.max(maxHeight, size.height);
                }
                loc.y += maxHeight + TREE_SPACING;
            }
            
            // Links are drawn after all boxes, from each parent's bottom centre to the child's top
            // centre, using positions set in this same pass. Level 0 is skipped because the header
            // has no parents.
            Point pt1 = new Point();
            Point pt2 = new Point();
            for (int level = 1; level < mTreeElements.length; level++)
            {
                for (int i = 0; i < mTreeElements[level].length; i++)
                {
                    for (int j = 0; j < mTreeElements[level][i].mParents.size(); j++)
                    {
                        ((Element) mTreeElements[level][i].mParents.get(j)).getSouth(pt1);
                        mTreeElements[level][i].getNorth(pt2);
                        g.drawLine(pt1.x, pt1.y, pt2.x, pt2.y);
                    }
                }
            }
        }
    }
    
    /**
     * The optional first argument is a file path parsed and shown once the frame is visible.
     */
    public static void main(String[] args) throws Exception
    {
        HeapFilePanel panel = new HeapFilePanel();
        
        JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().setLayout(new BorderLayout());
        frame.getContentPane().add(panel, BorderLayout.CENTER);
        frame.getContentPane().add(panel.mControls, BorderLayout.SOUTH);
        frame.pack();
        frame.setSize(600,600);
        
        frame.setVisible(true);
        
        if (args.length > 0)
        {
           panel.setDnt(Dnt.parse(new File(args[0])));

        }
    }
    
    /**
     * Wraps one heap-file element with its file extents, parent and child links, its measured
     * minimum size and the position and size given at layout.
     */
    class Element
    {
        /**
         * Constructor
         * 
         * @param element The underlying heap file element
         */
        Element (IHeapFileElement element)
        {
            // Store the underlying (either header or descriptor)
            mElement = element;
          
            // Store the extents of this element in the heap file
            mRawStart = element.getElementOffset(); 
            // Offset plus length, shown as the second number in raw mode.
            mRawEnd = element.getElementOffset() + element.getElementLength();
            
            // Create empty lists of parents for this element
            mParents = new ArrayList();
            
            // Create empty lists of children (linked below) for this element
            mChildren = new ArrayList();
            
            // The size, before initialisation set to 0, after initialisation to the minimum required
            mMinSize = new Dimension();
                      
            // The location, initially at zero 
            mLocation = new Point();
            
            // The current size
            mSize = new Dimension();
        }
        
        /**
         * Initialise
         * @param g The graphics used to measure text
         */
        public void init (Graphics g)
        {
            // Width is 6 plus the widest of the bold title and each line; height is 4 plus one
            // font height plus LINE_SPACING per row, plus 2. Example with font height 19, a title
            // of 80 pixels and lines of 100 and 50: 108 by 69.
            Dimension size = new Dimension();
            Font oldFont = g.getFont();
            
            // The title position
            g.setFont(g.getFont().deriveFont(Font.BOLD));
            // size.width is still 0 here, so this is just the title width plus 6.
            size.width = 3 + 3 + Math.max(size.width, g.getFontMetrics().stringWidth(mElement.getElementName()));
            size.height = 2 + 2 + g.getFontMetrics().getHeight() + LINE_SPACING;
            g.setFont(oldFont);

            String [] lines = mElement.getLines(false);
            
            // The max string width
            for (int i = 0; i < lines.length; i++)
            {
                size.width = Math.max(size.width, 3 + 3 + g.getFontMetrics().stringWidth(lines[i]));
                size.height += g.getFontMetrics().getHeight() + LINE_SPACING;
            }

            // At least one line
            for (int i = lines.length; i < 1; i++)
            {
                size.height += g.getFontMetrics().getHeight() + LINE_SPACING;
            }

            // Include a border of two pixels
            size.width += 1 + 1;
            size.height += 1 + 1;
            
            mMinSize = size;
        }
        /**
         * Get the size
         * @return The size
         */
        public Dimension getSize ()
        {
            // Returns the stored Dimension itself, not a copy; it is 0×0 until init runs.
            return mMinSize;
        }

        /**
         * @param pt The drawing position
         * @param size The drawing size
         */
        public void setPosition (Point pt, Dimension size)
        {
            // Copies values so callers may reuse their Point and Dimension.
            mLocation.x = pt.x;
            mLocation.y = pt.y;
            mSize.width = size.width;
            mSize.height = size.height;
        }

        public void getNorth (Point pt)
        {
            // Fills the caller's point with the top centre; getSouth below gives the bottom
            // centre. Both use the layout size, not the minimum size.
            pt.x = mLocation.x + mSize.width/2;
            pt.y = mLocation.y;
        }

        public void getSouth (Point pt)
        {
            pt.x = mLocation.x + mSize.width/2;
            pt.y = mLocation.y + mSize.height;
        }

        
        /**
         * Title baseline lies border, margin and one bold font height below the top, and each line
         * drops LINE_SPACING plus a font height more, matching init's measuring. Text is centred
         * over the full box width but starting 3 pixels in.
         */
        private void paint (Graphics g)
        {
            final int BORDER = 1;
            final int MARGIN = 2;
            
            // Draw the background and border
            Point loc = mLocation;
            Dimension size = mSize;
            drawBorder(g, loc.x, loc.y, size.width, size.height);
            
            // Draw the lines
            String [] lines = mElement.getLines(false);
            Font oldFont = g.getFont();
            int y = loc.y + BORDER;
            y += MARGIN;
            // Title measured in bold in init, so it must be drawn in bold too.
            g.setFont(g.getFont().deriveFont(Font.BOLD));
            
            // Draw the bold title
            y += g.getFontMetrics().getHeight();
            drawStringCentred(g, mElement.getElementName(), loc.x + BORDER + MARGIN, y, size.width);
            g.setFont(oldFont);
            
            for (int i = 0; i < lines.length; i++)
            {
                 y += LINE_SPACING + g.getFontMetrics().getHeight();
                 drawStringCentred(g, lines[i], loc.x + BORDER + MARGIN, y, size.width);
            }

        }
        

        /** The underlying dnt element */
        private IHeapFileElement mElement;
        
        /** The start of this element in the file */
        private int mRawStart;
        
        /** The end of this element in the file */
        private int mRawEnd;
        
        /** The parent (taking this as a child) elements */
        private ArrayList mParents;
        
        /** The child elements */
        private ArrayList mChildren;
        
        /** The minimum size, calculated at initialisation */
        private Dimension mMinSize;
        
        /** The drawing position */
        private Point mLocation;
        
        /** The drawing size */
        private Dimension mSize;
    }
    
    /**
     * Inner class, so it reads mPaintRaw and calls setDnt and setPaintRaw on the enclosing panel.
     */
    class Controls extends JComponent implements ActionListener
    {
        private static final long serialVersionUID = 1L;

        public Controls ()
        {
            setLayout(new FlowLayout());
            
            mOpenButton = new JButton("Open");
            mOpenButton.addActionListener(this);
            add (mOpenButton);
            
            mRawButton = new JToggleButton("Raw");
            // Starts in step with mPaintRaw, which is false when the constructor runs.
            mRawButton.setSelected(mPaintRaw);
            mRawButton.addActionListener(this);
            add (mRawButton);
        }
        
        public void actionPerformed (ActionEvent ev)
        {
            if (ev.getSource() == mOpenButton)
            {
                JFileChooser chooser = new JFileChooser();
                int status = chooser.showOpenDialog(this);
                // Cancelling the dialog does nothing.
                if (status == JFileChooser.APPROVE_OPTION)
                {
                    File file = chooser.getSelectedFile();
                    try 
                    {
                        Dnt dnt = Dnt.parse(file);
                        // A null parse result or an IOException leaves the current display
                        // unchanged, with no message.
                        if (dnt != null)
                        {
                            setDnt(dnt);
                        }
                    }
                    catch (IOException e)
                    {
                        
                    }
                }
            }
            else if (ev.getSource() == mRawButton)
            {
                // The toggle's selected state is the mode; tree mode when unselected.
                setPaintRaw(mRawButton.isSelected());
            }
        }
        
        private JButton mOpenButton;
        private JToggleButton mRawButton;
    }
}
