package app.ui;

/** 
    Label, id and code entries of one tile, with an optional region.
*/
public class LabeledTile {

    /** Text label. */
    String label = null;

    /** Dirty flag.  Set whenever the label changes. */
    boolean dirty = false;

    int height = 0;

    int top = 0;

    /** Id given at construction. */
    public int id = 0;

    /** Region named at construction, if any. */
    Region region;

    /** Number of entries in use. */
    int entryCount = 0;

    /** Pairs of codes copied in by copyEntries. */
    int entries[][];
    
    String getRegionName(){
    	if(region!=null) {
    		return region.text;
    	}
    	return null;
    }
    
    /** 
	Updates the data for this object.

	@param sourceArray pairs of codes to copy.
	@param maxSize the number of pairs to copy.
    */
  void copyEntries(int sourceArray[][], int maxSize) {
        // Automatically makes room for new entries if needed.
        if (maxSize > this.entryCount) {
            this.entries = new int[maxSize][2];
        }
        
        // Copies the codes into this array.
	this.entryCount = maxSize;
        for (int i = 0; i < this.entryCount; i++) {
            this.entries[i][0] = sourceArray[i][0];
            this.entries[i][1] = sourceArray[i][1];
        }
    }

    /** 
	Sets the text label.
	
	@param label new label to use.
     */
    public void setLabel(String label) {
        this.dirty = true;
        this.label = label;
    }

    /** 
	Returns the text label.
     */
    public String getLabel() {
        return this.label;
    }

    /** 
	Creates a new LabeledTile.

	@param regionName name of the region to create, or null for none.
	@param label textual label used with this tile.
	@param id id of this item.
     */
    public LabeledTile(String regionName, String label, int id) {
        this.label = label;
        
        this.id = id ;
        this.entries = new int[1][2];
        this.entryCount = 1;

        // Allocates a region for this tile.
        if (regionName != null) {
            this.region = new Region(regionName, (short) 0, 0, 0, 0,0);
        }
    }
    
}
