package app.ui;

import java.awt.Point;
import java.util.Vector;

/** 
    This class defines a region made of one or more rectangles of the same size.  
 */
class PointRegion extends Region {
    
    /** Points defining the top-left corner of each rectangle. */
    Vector points; 

    /** Group identifier. */
    int groupId = 0;

    long timestamp = 0;

    /**
       Creates a new PointRegion with the specified name, group id, top-left corner and size.
       
       @param name name of this region
       @param groupId group identifier
       @param x1 left-most pixel of the region
       @param y1 top-most pixel of the region
       @param width width of each rectangle
       @param height height of each rectangle
     */    
    public PointRegion(String name, int groupId, int x1, int y1, int width, int height) {
	super(name, (short) 1, x1, y1, width, height);
	this.points = new Vector(1);
	this.points.addElement(new Point(x1, y1));
	this.groupId = groupId;
    }
    
    /** 
        Adds a point to this region.
        
        @param groupId group identifier (if changed, deletes everything and starts over)
	@param x x-coordinate
	@param y y-coordinate
     */
    void addPoint(int groupId, int x, int y) {
	if (this.groupId != groupId) this.points.removeAllElements();
	this.points.addElement(new Point(x, y));
	this.groupId = groupId;
    }

    /** 
        Returns true if this region contains the point.
        
        @param testId group id to check
	@param testX x-coordinate
	@param testY y-coordinate
     */
  boolean hitTest(int testId, int testX, int testY) {
        if (this.groupId != testId) return false;
        for (int i = 0; i < this.points.size(); i++) {
            Point p = (Point)this.points.elementAt(i);
            if (testX >= p.x && testX < p.x + this.width && testY >= p.y && testY < p.y + this.height) {
                return true;
            }
        }
        return false;
    }

    /**
       Sets the first rectangle and the size of all rectangles.
    */
    void setBounds(int x, int y, int width, int height) {
        Point p = (Point)this.points.elementAt(0);
        p.x = x; 
        p.y = y;
        this.width = width;
	this.height = height;
    }
}
