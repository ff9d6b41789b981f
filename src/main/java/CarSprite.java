import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

//-----------------
// CARSPRITE CLASS
//-----------------
// This class is a wrapper for a player's sprite
public final class CarSprite extends Sprite
{


	//-----------------
	// CLASS VARIABLES
	//-----------------
	// Sine/Cosine lookup tables
	private static final int[] SINETABLE={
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
	 * Sine and cosine scaled by 1000 per 22.5-degree step, matching TileMap's tables.
	 */
	private static final int[] COSINETABLE={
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
	/**
	 * One transform per heading. Each quarter turn reuses the base frames rotated, and headings 3,
	 * 7, 11 and 15 use a mirrored transform.
	 */
	private static final int[] transformTable={
		Sprite.TRANS_NONE,
		Sprite.TRANS_NONE,
		Sprite.TRANS_NONE,
		Sprite.TRANS_MIRROR_ROT90,
		Sprite.TRANS_ROT90,
		Sprite.TRANS_ROT90,
		Sprite.TRANS_ROT90,
		Sprite.TRANS_MIRROR_ROT180,
		Sprite.TRANS_ROT180,
		Sprite.TRANS_ROT180,
		Sprite.TRANS_ROT180,
		Sprite.TRANS_MIRROR_ROT270,
		Sprite.TRANS_ROT270,
		Sprite.TRANS_ROT270,
		Sprite.TRANS_ROT270,
		Sprite.TRANS_MIRROR,
	};
	private int frameIndex;
	/**
	 * Frame offsets per heading repeat 0,1,2,1 every four headings. setFrameBase shifts all of
	 * them together.
	 */
	private int[] frameTable={
			0,1,2,1,
			0,1,2,1,
			0,1,2,1,
			0,1,2,1
	};

	////////////////////////
	//	CONSTRUCTOR
	////////////////////////
	public CarSprite(Image image, int width, int height)
	{
		// Delegate to the constructor of the parent class
		super(image,width,height);
		
		// Set the reference pixel to the center of the sprite
		this.defineReferencePixel(width/2,height/2);

		// Set the current frame to the initial frame
		frameIndex=0;
	}

	//-----------------
	// MEMBER FUNCTIONS
	//-----------------
	// Advances the animation frame of the car sprite based on the specified amount and direction
	public final void advance(int amount)
	{
		// amount may be negative but must be at least -16, because only one +16 is added. For
		// example, 14+3 wraps to 1 and 1-3 wraps to 14.
		frameIndex=frameIndex+amount;
		if(frameIndex<0){frameIndex+=16;}
		if(frameIndex>15){frameIndex=frameIndex%16;}
		this.setFrame(frameTable[frameIndex]);
		this.setTransform(transformTable[frameIndex]);
	}
	// Sets the animation frame for the car sprite
	public final void setFrameBase(int initialFrame)
	{
		// initialFrame+2 must be a valid frame in the sprite image.
		frameTable[0]=initialFrame;
		frameTable[1]=initialFrame+1;
		frameTable[2]=initialFrame+2;
		frameTable[3]=initialFrame+1;
		frameTable[4]=initialFrame;
		frameTable[5]=initialFrame+1;
		frameTable[6]=initialFrame+2;
		frameTable[7]=initialFrame+1;
		frameTable[8]=initialFrame;
		frameTable[9]=initialFrame+1;
		frameTable[10]=initialFrame+2;
		frameTable[11]=initialFrame+1;
		frameTable[12]=initialFrame;
		frameTable[13]=initialFrame+1;
		frameTable[14]=initialFrame+2;
		frameTable[15]=initialFrame+1;

		// The transform is not reapplied because the heading is unchanged.
		setFrame(frameTable[frameIndex]);
	}

	///////////////////////////
	// Get accessor for frame
	//
	public final int getFrameIndex()
	{
		return frameIndex;
	}
}
