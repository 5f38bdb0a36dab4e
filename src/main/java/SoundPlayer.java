/**
 * Drives a MidiPlayer from GameConfig once per frame through update. A pendingSound of -2 stops
 * playback. Background music (soundKeys[0]) restarts when musicLevel is positive, sound is
 * allowed and nothing is playing. When music is off and effectsLevel is positive, a pending sound
 * other than -1 or 0 is loaded and played. setVolume runs only when the chosen volumeLevels entry
 * changes. pause stops playback and makes update return early until tickRate frames pass, 15 at
 * the default rate.
 */
public final class SoundPlayer 
    {	
	private MidiPlayer player;
	private int currentSound;	
	private boolean paused;
	private int lastMusic;
	private int pauseTicks;
	
	public boolean enabled;
	
	public SoundPlayer() {
		lastMusic = GameConfig.musicLevel;
		player = new MidiPlayer();
		currentSound = -1;
		paused = false;
		enabled = true;
	}

	public final void update() {
		if( paused )
		{
			if( --pauseTicks > 0 )
			{
				return; 
			}
		}
		
		if( !GameConfig.musicEnabled ) 
		{
			return;
		}
        
        if( GameConfig.pendingSound == -2) {			        	
        	if( player.isPlaying() ) {
        		player.stop();
        	}
        	GameConfig.pendingSound = -1;
        }
        
        if( !GameConfig.soundAllowed || GameConfig.musicLevel == 0 ) 
        {
        	if( currentSound == 0 ) 
        	{
        		if( player.isPlaying() ) {
        			player.stop();
        		}
        		currentSound = -1;
        	}
        	lastMusic = 0;
        }
        else { // SOUND ALLOWED AND MUSIC SELECTED AUTOMATICALLY
        	if( GameConfig.musicLevel > 0 ) 
        	{	
        		if( player.isPlaying() )
    			{
    				return; 
    			} 
        		else if( ( !player.isPlaying() || paused ) &&
        				( GameConfig.pendingSound == 0 || enabled ) ) 
    			{
    				GameUtil.log("sfx.playing() = "+player.isPlaying() );
    				paused = false;
    				player.currentTrack = "dummy";
    				player.loadTrack( GameConfig.soundKeys[ 0 ], 
    						GameConfig.volumeLevels[ GameConfig.musicLevel ]);
    				currentSound = 0;
    				GameUtil.log("play the music...");    				
					player.play();
    			}
        		if( GameConfig.musicLevel != lastMusic) 
    			{
    				lastMusic = GameConfig.musicLevel;
    				player.setVolume( GameConfig.volumeLevels[ lastMusic ]);
    			}
        	}
        }


		if( GameConfig.effectsLevel > 0 ) {

    		if( ( GameConfig.musicLevel == 0 || !GameConfig.soundAllowed ) ) 
    		{
        		if( GameConfig.pendingSound != -1 && 
        			GameConfig.pendingSound != 0 )
        		{       			
        			if( currentSound != GameConfig.pendingSound ) 
        			{
        				player.loadTrack( GameConfig.soundKeys[ 
        				                                        GameConfig.pendingSound ], 
        				                                        GameConfig.volumeLevels[ GameConfig.effectsLevel ]);
        				currentSound = GameConfig.pendingSound;
        			}
        			
        			if( GameConfig.effectsLevel != lastMusic) {
        				lastMusic = GameConfig.effectsLevel;
        				player.setVolume( GameConfig.volumeLevels[ lastMusic ]);
        			}

        			player.play();
        		}
        	}
   		}
		GameConfig.pendingSound = -1;
    }

	public final synchronized void pause() 
	{
		paused = true;
		player.stop();
		player.currentTrack = "d";
		currentSound = -1;
		pauseTicks = GameConfig.tickRate * 1; 
	}
}
