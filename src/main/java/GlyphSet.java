/*
 * Turns 1-bit icon data into 14x14 ARGB pixel arrays and draws them, either straight from the
 * decoded pixels or from Images held in a fixed-size round-robin cache. Each icon uses 24 bytes,
 * two per row for 12 rows. decodeIcon places those 12x12 bits inside a one-pixel border and can
 * ring set pixels with an outline colour. drawIcon treats y as the bottom edge of the icon. The
 * icon data and the cache flag are static, so all instances share them.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/* 
	Draws 14x14 icons decoded from 1-bit data and optionally
	caches them as images.
 	
 	the icon is drawn into the area above of current anchor/position
*/

public final class GlyphSet 
{

	/**
	 * Mask x picks bit x counting from the most significant bit, so column 0 of a row is the top
	 * bit of its byte.
	 */
	public final static int[] bitMasks = { 0x80, 0x40, 0x20, 0x10, 0x08, 0x04, 0x02, 0x01 };
	
	public static byte[][] iconData = null;
	/**
	 * One colour per icon row, 0 to 11, used only when colorMode is true; otherwise set pixels use
	 * fillColor.
	 */
	int[] palette = { 0xFFFFFF66, 0xFFFFFF66, 0xFFFFFF66, 0xFFFFFFFF, 0xFFFFFFFF, 0xFFF4B700, 0xFFF4B700, 0xFFFFFB00, 0xFFFFFB00, 0xFFFFFF7D, 0xFFFFFF7D, 0xFFFFFF7D };
	int fillColor = 0xFFFE7D00;

	public static boolean cacheEnabled = false;
	
	public Image[] iconImages;
	public short[] cachedIndexes;
	
	boolean colorMode = false;
	boolean outlined = true;
	public int cacheNext = 0;
	/**
	 * Set from the constructor as the number of cache slots; enabling the cache fills slots with
	 * icons 0 up to this count minus one.
	 */
	public int cacheSize = 80;
	
	int outlineColor = 0xFFA11705;
	
	GlyphSet( byte[][] data, int cacheSlots, boolean useCache ) 
	{
		int[] transparent = { 0xFF000000, 0xFF000000 };
		iconData = data;
		cacheSize = cacheSlots;
		setCacheEnabled( useCache ); // perform caching
	}
	
	/**
	 * Drops any earlier cache. When enabled, it allocates cacheSize slots and caches each index
	 * below cacheSize; indexes at or past iconData's length are skipped, leaving their slots empty.
	 */
	private void setCacheEnabled( boolean enabled ) {
		cacheEnabled = enabled;

		if( ! cacheEnabled )
		{
			cachedIndexes = null;
			iconImages = null;
			System.gc(); // throw away any older attempts to init/load cache 		
			return;
		}
		else 
		{
			// CACHE SETTING
			cachedIndexes = null;
			iconImages = null;
			cacheNext = 0;			
			// init cache-containers
			cachedIndexes = new short[ cacheSize ]; 
			iconImages = new Image[ cacheSize ];
		}

		for( int i = 0; i < cacheSize; i++ ) {
			cacheIcon( i );
		}
	}
	
	private void cacheIcon( int i ) 
	{
		if( i >= iconData.length | i < 0 ) return;
		
		// When every slot is used, caching wraps to slot 0 and overwrites the oldest entry; with
		// 80 slots, the 81st cached icon replaces slot 0.
		if( cacheNext > ( iconImages.length - 1 ) ) {
			// roll from beginning
			cacheNext = 0;
		}
				
		cachedIndexes[ cacheNext ] = (short) i;
		iconImages[ cacheNext ] = null; // remove old
		// cache new icon
		int[] rgb = decodeIcon( iconData[ i ] );
		iconImages[ cacheNext ] = Image.createRGBImage( rgb, 14, 14, true );
		cacheNext++;

	}
	
	private boolean drawCached( int ch, Graphics g, int x, int y )
	{
		if( ch >= iconData.length | ch < 0 )
		{	
			return false; 
		}
		
		for( int i = 0; i < iconImages.length; i++ ) {
			if( ch == cachedIndexes[ i ] ) {
				g.drawImage( iconImages[ i ], x, y, Graphics.TOP | Graphics.LEFT);
				return true;
			}
		}
		
		return false;
	}
	
	public final void drawIcon(int ch, Graphics g, int x, int y) 
	{	
		// Icons wholly outside the clip are skipped; the 14-pixel margins allow for the icon lying
		// above and to the right of x, y.
		if( x < g.getClipX() - 14|| x > g.getClipX() + g.getClipWidth() || 
			y < g.getClipY() - 14|| y-14 > g.getClipY() + g.getClipHeight() ) 
		{
			return;
		}

		if( ! cacheEnabled ) 
		{
			drawPixels( iconData[ ch ], g, x, y ); 
		}
		else {
			// Cached images use a top-left anchor, so y moves up 14 to match drawPixels, which
			// also draws above y.
			y -= 14;
			// On a miss the icon goes into the next round-robin slot and is looked up again.
			if( ! drawCached( ch, g, x, y ) ) {
				cacheIcon( ch );
				drawCached( ch, g, x, y );
			}
		}		
	}

	/** draw icon by decoding it directly */
	private void drawPixels(final byte[] icon, Graphics g, int x, int y) 
	{
		int[] rgb = decodeIcon( icon );
		g.drawRGB( rgb, 0, 14, x, y - 14 , 14, 14, true );
	}
	
	private int[] decodeIcon( byte[] icon )
	{
		// place new image data into array
		int[] rgb = new int[ 14 * 14 ];
		// Starting at 14 skips the top border row. Each row skips one left pixel, writes 12 and
		// skips one right pixel, so row y starts at 14*(y+1)+1, for example 15 for row 0 and 29
		// for row 1.
		int pointer = 14;
		
		for( int y = 0; y < 12; y++ ) {
			pointer += 1;		
			
			for( int x = 0; x < 8; x++ )
			{
				// Unset pixels stay 0, which is fully transparent because the alpha channel is
				// processed when drawing.
				rgb[ pointer ] = ( icon[ y*2 ] & bitMasks[ x ]) == bitMasks[ x ] ? colorMode ? palette[ y ] : fillColor : 0x000000;
				pointer++;
			}
			for( int x = 0; x < 4; x++ )
			{
				rgb[ pointer ] = ( icon[ y*2+1 ] & bitMasks[ x ]) == bitMasks[ x ] ? colorMode ? palette[ y ] : fillColor : 0x000000;
				pointer++;
			}			
			pointer += 1;
		}
		
		// Each set pixel marks its empty up, left, down and right neighbours. Pixels already
		// holding outlineColor are skipped, so the outline never spreads. Since set pixels lie in
		// rows and columns 1 to 12, every marked neighbour stays inside the grid.
		if( ! outlined ) return rgb;
		
		// outline around set pixels
		for( int i = 0; i < rgb.length; i++ ) 
		{
			if( rgb[i] != 0x0 && rgb[i] != outlineColor )
			{
				if( i - 14 >= 0 && rgb[ i - 14 ] == 0x0 )
				{
					rgb[ i - 14 ] = outlineColor;
				} 
				if( i - 1 >= 0 && rgb[ i - 1 ] == 0x0 )
				{
					rgb[ i - 1 ] = outlineColor;
				} 
				if( i + 14 < rgb.length && rgb[ i + 14 ] == 0x0 )
				{
					rgb[ i + 14 ] = outlineColor;
				} 
				if( i + 1 < rgb.length && rgb[ i + 1 ] == 0x0 )
				{
					rgb[ i + 1 ] = outlineColor;
				} 				
			}
		}		
		
		return rgb;
	}

}
