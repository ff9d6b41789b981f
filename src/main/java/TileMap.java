import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * Builds the ground and overlay TiledLayers from per-mission cell tables and scrolls them. The
 * scroll position is kept in thousandths of a pixel.
 */
public final class TileMap
{

	//-----------------
	// CLASS VARIABLES
	//-----------------
	// Image data
	private Image tileImage=null;
	
	// Sine/Cosine lookup tables
	private static final int[] sinTable={
			0,//00
		   383,//22.5
		   707,//45
		   924,//67.5
		  1000,//90
		   924,//112.5
		   707,//135
		   383,//157.5
		     0,//180
		  -383,//202.5
		  -707,//225
		  -924,//247.5
		 -1000,//270
		  -924,//292.5
		  -707,//315
		  -383,//337.5
	};
	/**
	 * Both tables hold sine and cosine scaled by 1000, in 16 steps of 22.5 degrees. An angle index
	 * outside 0..15 throws.
	 */
	private static final int[] cosTable={
		1000,//00
		 924,//22.5
		 707,//45
		 383,//67.5
		   0,//90
		-383,//112.5
		-707,//135
		-924,//157.5
		-1000,//180
		-924,//202.5
		-707,//225
		-383,//247.5
		   0,//270
		 383,//292.5
		 707,//315
		 924,//337.5
	};

	// Tile map
	private short[][] groundCells=null;
	private short[][] overlayCells=null;
	private TiledLayer groundLayer=null,overlayLayer=null;
	private TaxiLevelData taxiLevel=null;
	private RoadRageLevelData roadRageLevel=null;
	private TimeTrialLevelData timeTrialLevel=null;

	int rows=0,cols=0;
	int pixelHeight,pixelWidth=0;
	private int offsetX,offsetY;
	private int scrollX,scrollY;
	int viewWidth,viewHeight;
	int startX,startY;
	int delay=0;
	
	//----------------------------
	// FUNCTION DEFS - CONSTRUCTOR
	//----------------------------
	public TileMap()
	throws Exception
	{
		try
		{
			if(tileImage==null){tileImage=Image.createImage("/res/tls.png");}
		}
		catch (Exception e)
		{
			// Leave the tile image unset
		}
	}


	//-----------------
	// MEMBER FUNCTIONS
	//-----------------
	public final void loadLevel(int level)
	throws Exception
	{
		int x,y;

		groundLayer=null; overlayLayer=null;
		groundCells=null; overlayCells=null;
		delay=0;
		
		// Only levels 0 to 2 supply cell data. Any other level leaves the cell arrays null.
		switch(level)
		{
			// Taxi mission
			case 0:
				if(taxiLevel==null){taxiLevel=new TaxiLevelData();}
				if(roadRageLevel!=null){roadRageLevel=null;}
				if(timeTrialLevel!=null){timeTrialLevel=null;}
				// Set the map dimensions
				rows=42;
				cols=42;
				// Get the layer data
				groundCells=TaxiLevelData.groundCells;
				overlayCells=TaxiLevelData.overlayCells;
				// Per-mission delay returned by getDelay: 25 for Taxi, 20 for Road Rage, 15 for
				// Time Trial.
				delay=25;
				break;
			// Road rage mission
			case 1:
				if(taxiLevel!=null){taxiLevel=null;}
				if(timeTrialLevel!=null){timeTrialLevel=null;}
				if(roadRageLevel==null){roadRageLevel=new RoadRageLevelData();}
				// Set the map dimensions
				rows=42;
				cols=42;
				// Get the layer data
				groundCells=RoadRageLevelData.groundCells;
				overlayCells=RoadRageLevelData.overlayCells;
				delay=20;
				break;
			// Time trial mission
			case 2:
				if(taxiLevel!=null){taxiLevel=null;}
				if(roadRageLevel!=null){roadRageLevel=null;}
				if(timeTrialLevel==null){timeTrialLevel=new TimeTrialLevelData();}
				// Set the map dimensions
				rows=42;
				cols=42;
				// Get the layer data
				groundCells=TimeTrialLevelData.groundCells;
				overlayCells=TimeTrialLevelData.overlayCells;
				delay=15;
				break;
			default:
				break;
		}
		
		// Set the map size (tiles are 16 pixels square)
		pixelHeight=16*rows;
		pixelWidth=16*cols;
		
		// Create the layers
		groundLayer=new TiledLayer(rows,cols,tileImage,16,16);
		overlayLayer=new TiledLayer(rows,cols,tileImage,16,16);

		// Add the tiles to the layers
		for (y=0;y<rows;++y)
		{
			for (x=0;x<cols;++x)
			{
				// Add the background
				groundLayer.setCell(x,y,groundCells[y][x]);
				
				// Tile 37 marks the start position and is drawn as an empty cell
				if(overlayCells[y][x]==37)
				{
					// The start is one tile right of and below the marker tile. A marker at (10,5)
					// gives a start of (11,6). If the map has no marker, the start keeps its
					// previous value.
					startX=x+1;
					startY=y+1;
					overlayLayer.setCell(x,y,0);
				}
				else
				{
					overlayLayer.setCell(x,y,overlayCells[y][x]);
				}
			}
		}
		
		// Center the map on the player
		updateOffset();

		// Position the layers on the map according to the offsets so far computed
		groundLayer.setPosition(offsetX,offsetY);
		overlayLayer.setPosition(offsetX,offsetY);
	}
	// Set the top left of the map relative to the player
	private void updateOffset()
	{
		// Places the start tile at the view centre, so setViewSize must be called first. For a
		// 176x208 view and start (11,6): offsetX = -176+88 = -88 and offsetY = -96+104 = 8.
		offsetY=-startY*16+viewHeight/2;
		offsetX=-startX*16+viewWidth/2;
	}

	// Sets the size of the maps view
	public final void setViewSize(int viewWidth,int viewHeight)
	{
		this.viewWidth=viewWidth;
		this.viewHeight=viewHeight;
	}

	// Returns the no. of columns in the tile map
	public final int getColumns()
	{
		return cols;
	}
	// Returns the no. of rows in the tile map
	public final int getRows()
	{
		return rows;
	}

	// Gets the code for a cell in the ground layer
	public final int getGroundCell(int x,int y)
	{
		// Only the upper bounds are checked. Negative coordinates throw.
		if(x<cols && y<rows){return groundCells[y][x];}
		else
		{
			return -1;
		}

	}
	// Sets the code for a cell in the ground layer
	public final void setGroundCell(int x,int y,short code)
	{
		// Writes into the mission's static table, so the change persists across reloads of that
		// level. The TiledLayer is not updated.
		groundCells[y][x]=code;
	}
	// Gets the code for a cell in the overlay layer
	public final int getOverlayCell(int x,int y)
	{
		if(x<cols && y<rows){return overlayCells[y][x];}
		else
		{
			return -1;
		}
	}

	// Scrolls the map in the direction specified by angleIndex
	public final void scrollByAngle(int distance,int angleIndex)
	{
		// Apply the scroll
		scrollBy(-sinTable[angleIndex]*distance,cosTable[angleIndex]*distance);
	}
	// Scrolls the map by specified amounts in the x and y directions
	private void scrollBy(int dx, int dy)
	{
		// dx and dy are in thousandths of a pixel. For scrollByAngle(3,4), at 90 degrees, dx is
		// -3000 and dy is 0, which moves the layers 3 pixels left.
		int currentX,currentY,deltaX,deltaY;
		// Verify the scroll amount against the layer position
		currentX=groundLayer.getX();
		currentY=groundLayer.getY();
		deltaX=Math.abs(this.scrollX-currentX*1000);
		deltaY=Math.abs(this.scrollY-currentY*1000);
		// If the layers were moved by more than one pixel outside this method, the accumulator
		// snaps back to their position and drops any fractional part.
		if(deltaX>1000 || deltaY>1000)
		{
			// Sync the scrolls
			this.scrollX=currentX*1000;
			this.scrollY=currentY*1000;
		}

		// Apply the scroll
		this.scrollX+=dx;
		this.scrollY+=dy;
		
		// Actually move the layers on the map
		groundLayer.setPosition(scrollX/1000,scrollY/1000);
		overlayLayer.setPosition(scrollX/1000,scrollY/1000);

		// Update our offsets
		this.offsetX=groundLayer.getX();
		this.offsetY=groundLayer.getY();
		// The offsets are stored as magnitudes. getOffsetX and getOffsetY re-apply a sign.
		if(offsetX<0){offsetX=offsetX*-1;}
		if(offsetY<0){offsetY=offsetY*-1;}
	}


	// Returns the ground layer
	public final TiledLayer getGroundLayer()
	{
		return groundLayer;
	}
	// Return the overlay layer
	public final TiledLayer getOverlayLayer()
	{
		return overlayLayer;
	}
	// Returns the tile map's x-offset
	public final int getOffsetX()
	{
		// Negate the offset while the layer lies right of the origin
		if(groundLayer.getX()>0){return offsetX*-1;}
		// After scrollBy, a layer x of 40 returns -40 and a layer x of -40 returns 40.
		return offsetX;
	}
	// Returns the tile map's y-offset
	public final int getOffsetY()
	{
		// Negate the offset while the layer lies below the origin
		if(groundLayer.getY()>0){return offsetY*-1;}
		return offsetY;
	}
	
	// Returns the map's scroll delay
	public final int getDelay()
	{
		return delay;
	}
}
