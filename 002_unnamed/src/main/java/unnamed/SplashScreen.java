/*
 * Startup screen that shows a logo and then a splash image while it fetches account and content
 * data from the server. A 1-second timer advances splashStage and leaves for the main screen after
 * a few ticks; any key leaves at once. Network requests form a chain: requestSignup picks the next
 * script from what is already stored, and onResponse stores each reply and calls requestSignup
 * again. The chain moves from signup to the main menu to the status script, whose reply fills the
 * channel slots, settings and tone catalogue before enterMain runs.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tonemaker.Tn;

public
final class
SplashScreen extends ListCanvas implements NetworkListener
{
	public Image	splashImage = null;
	public Image	logoImage = null;
	public int	screenHeight = 0;
	public int	screenWidth = 0;
	/**
	 * Lets showNotify start the request chain only on the first show.
	 */
	public boolean	firstShowPending = true;
	public boolean	exitRequested = false;
	/**
	 * 0 shows the logo and higher values the splash image; onTimer counts it up to 5.
	 */
	public int	splashStage = 0;

public
SplashScreen( Tn app )
{
	super( app, null );
	this.screenHeight = this.getHeight();
	this.screenWidth = this.getWidth();
	this.app.setScreenHeight( this.screenHeight );
	this.app.setScreenWidth( this.screenWidth );
	this.loadImages();
}

private void
loadImages()
{
	try
	{
		// If the first load throws, the second is not tried; paintContent copes with either image
		// being null.
		if ( this.splashImage == null )
		{
			this.splashImage = Image.createImage( "/TM_IPOD/Splash.png" );
		}

		if ( this.logoImage == null )
		{
			this.logoImage = Image.createImage( "/TM_IPOD/SBS.png" );
		}
	}
		catch ( Exception ignored )
		{
		}
}

public final int
paintContent( Graphics g )
{
	// Stage 0 shows the logo centred on white, later stages show the splash image, and with
	// neither image a background and two centred text lines are drawn.
	if ( this.splashStage == 0 && this.logoImage != null )
	{
		g.setColor( 0xff, 0xff, 0xff );
		g.fillRect( 0, 0, this.screenWidth, this.screenHeight );
		BaseCanvas.drawImage( g, this.logoImage, this.screenWidth / 2, this.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER );
		return this.screenHeight;
	}

	if ( this.splashImage != null )
	{
		g.setColor( 0x8d, 0xaf, 0xcf );
		g.fillRect( 0, 0, this.screenWidth, this.screenHeight );
		BaseCanvas.drawImage( g, this.splashImage, this.screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER );
		return this.screenHeight;
	}

	if ( Tn.emptyScreenImage != null )
	{
		BaseCanvas.drawImage( g, Tn.emptyScreenImage, this.screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER );
	}
	else
	{
		g.setColor( 0x8d, 0xaf, 0xcf );
		g.fillRect( 0, 0, this.screenWidth, this.screenHeight );
	}

	Font f = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM );
	// Places the two lines around the middle: with a 160-pixel screen and a 16-pixel font, the
	// first line is at y = 66 and the second at y = 84.
	int line_y = this.screenHeight / 2 - f.getHeight() + 2;
	this.drawCenteredLine( "Make Your Own", line_y, g );
	this.drawCenteredLine( "Ringers!", line_y + f.getHeight() + 2, g );
	return this.screenHeight;
}

public final void
onTimer()
{
	// With 1000 ms ticks, the first tick moves to stage 1 and repaints to swap the logo for the
	// splash; the next four only count up to 5, and the sixth tick enters the main screen.
	if ( this.splashStage == 0 )
	{
		this.splashStage++;
		this.repaintDeferred();
		return;
	}

	if ( this.splashStage > 4 )
	{
		this.enterMain();
		return;
	}

	this.splashStage++;
}

public final void
keyPressed( int keyCode )
{
	// Any key stops sound and leaves, and because this override replaces the inherited one,
	// handleKey is not reached from key presses here.
	SoundPlayer.stop();
	this.enterMain();
}

// Leaves the splash: shows the expiry state, the loading overlay while
// data is still missing, or the tone screen.
//
private void
enterMain()
{
	// Tn.ready is set by an EXPIRED status reply, so a demo build that got one goes to the expired
	// state.
	if ( Tn.isDemo && Tn.ready )
	{
		this.app.goToState( "expired" );
		return;
	}

	if ( !ScreenState.musicLoaded )
	{
		// A new request chain starts only when the loader reports idle.
		if ( NetworkLoader.isIdle() )
		{
			this.requestSignup();
		}

		Tn.showRequestProgress = true;
		this.app.showOverlay();
		return;
	}

	Tn.showRequestProgress = true;
	this.exitRequested = true;
	this.app.showToneScreen();
}

public final void
showNotify()
{
	if ( this.firstShowPending )
	{
		this.firstShowPending = false;
		this.requestSignup();
	}

	// A cancelled request brings up a retry alert; otherwise a retryCount of -1 quits the app, and
	// in either case the timer is restarted.
	if ( this.app.requestCancelled )
	{
		this.app.showAlert( "Error", "ToneMaker requires network access to function.  Press OK to retry, or END to exit and try again when network is available." );
		this.app.requestCancelled = false;
	}
	else
	{
		if ( this.app.retryCount == -1 )
		{
			this.app.quit();
		}
	}

	super.startTimer( 1000 );
}

public final void
hideNotify()
{
	super.cancelTimer();
}

public final int
handleKey( int keyCode )
{
	try
	{
		this.cancelTimer();
		this.app.showToneScreen();
	}
		catch ( Exception ex )
		{
			this.app.showError( ex.getMessage() );
		}

	return 0;
}

public final void
requestSignup()
{
	String path = null;

	// With no customer id, signup runs first with a zero default timeout. Once channelSlots[1] is
	// non-negative the status reply has been parsed and the chain stops; otherwise the main menu
	// is fetched before the status script.
	if ( this.app.getCustomerId() == null )
	{
		path = "DoUserSignup.php";
		NetworkLoader.defaultTimeout = 0;
	}
	else
	{
		if ( this.app.channelSlots[ 1 ] >= 0 )
		{
			return;
		}
		else
		{
			if ( this.app.mainMenuData == null )
			{
				path = NetworkLoader.mainMenuPath;
			}
			else
			{
				path = NetworkLoader.statusScript;
			}
		}
	}

	try
	{
		Hashtable args = new Hashtable();

		// endDate, when known, is sent as endCycle with whichever script was chosen.
		if ( this.app.endDate != null )
		{
			args.put( "endCycle", this.app.endDate );
		}

		NetworkLoader.enqueue( true, path, args, this, this.app );
	}
		catch ( Exception ignored )
		{
		}
}

public final boolean
onResponse( String script, byte[] responseData )
{
	if ( script.equals( "DoUserSignup.php" ) )
	{
		String response = new String( responseData );
		String clientId = null;
		// The customer id is the text before the first newline, or the whole reply when it has no
		// newline or begins with one.
		int terminator = response.indexOf( "\n" );

		if ( terminator > 0 )
		{
			clientId = response.substring( 0, terminator );
		}
		else
		{
			clientId = response;
		}

		this.app.setCustomerId( clientId );
	}
	else
	{
		if ( script.equals( NetworkLoader.mainMenuPath ) )
		{
			this.app.mainMenuData = responseData;
			this.app.pageData = this.app.mainMenuData;
		}
		else
		{
			if ( script.equals( NetworkLoader.statusScript ) )
			{
				String txt = new String( responseData );
				int first_lf = txt.indexOf( "\n" );

				// EXPIRED marks the app ready and leaves without parsing anything more or asking
				// for another script.
				if ( txt.startsWith( "EXPIRED" ) )
				{
					Tn.ready = true;
					this.enterMain();
					return true;
				}

				int end_of_slots = first_lf;
				String slots = null;

				if ( end_of_slots > 0 )
				{
					slots = txt.substring( 0, end_of_slots );
				}
				else
				{
					slots = txt;
				}

				String tok = null;
				// The first line holds tab-separated fields read by position: 0 to 3 fill
				// channelSlots, 4 and 5 must parse as integers but are not kept, 8 is the mime
				// type, 9 the file extension, 11 the ping interval, 13 Tn.timeoutMs and 15 the
				// default tone name; other positions are skipped.
				Tokenizer st = new Tokenizer( slots.trim(), "\t" );
				int expect = 0;

				while ( st.hasMoreTokens() )
				{
					tok = st.nextToken();

					if ( expect < 4 )
					{
						this.app.channelSlots[ expect ] = Integer.parseInt( tok );
					}
					else
					{
						if ( expect == 4 )
						{
							Integer.parseInt( tok );
						}
						else
						{
							if ( expect == 5 )
							{
								Integer.parseInt( tok );
							}
							else
							{
								if ( expect == 8 )
								{
									Tn.qcelpMimeType = tok;
								}
								else
								{
									if ( expect == 9 )
									{
										Tn.toneFileExtension = tok;
									}
									else
									{
										if ( expect == 11 )
										{
											Tn.pingInterval = Integer.parseInt( tok );
										}
										else
										{
											if ( expect == 13 )
											{
												Tn.timeoutMs = Integer.parseInt( tok );
											}
											else
											{
												if ( expect == 15 )
												{
													Tn.defaultToneName = tok;
												}
											}
										}
									}
								}
							}
						}
					}

					expect++;
				}

				first_lf = txt.indexOf( "\n", first_lf + 1 );
				int third_lf = txt.indexOf( "\n", first_lf + 1 );

				String new_url = txt.substring( first_lf + 1, third_lf );

				if ( Tn.isDemo && new_url.startsWith( "http" ) )
				{
					this.app.upgradeUrl = new_url;
				}

				first_lf = third_lf;
				third_lf = txt.indexOf( "\n", first_lf + 1 );
				String exit_uri = txt.substring( first_lf + 1, third_lf );

				if ( Tn.isDemo && exit_uri.startsWith( "BUYEXIT: " ) )
				{
					com.sprintpcs.util.System.setExitURI( exit_uri.substring( "BUYEXIT: ".length() ) );
					Tn.exitUriSet = true;
				}

				// the line after the exit entry is skipped
				first_lf = txt.indexOf( "\n", third_lf + 1 );
				third_lf = txt.indexOf( "\n", first_lf + 1 );

				// Line 6 holds a count of further lines to skip; everything after them is the part
				// catalogue.
				String count = null;
				int attend_count = 0;
				count = txt.substring( first_lf + 1, third_lf );
				attend_count = Integer.parseInt( count );

				for ( int i = 0; i < attend_count; i++ )
				{
					third_lf = txt.indexOf( "\n", third_lf + 1 );
				}

				if ( this.app.overlayScreen != null )
				{
					this.app.overlayScreen.statusMessage = "Loading Music";
				}

				// The repaint is flushed so the loading text is drawn before readCatalogue runs.
				this.repaintDeferred();
				this.flushRepaints();
				this.app.toneModel.catalogueText = txt.substring( third_lf + 1 );
				this.app.toneModel.readCatalogue();
				if ( this.app.overlayScreen != null )
				{
					this.app.overlayScreen.statusMessage = null;
				}

				this.enterMain();
			}
		}
	}

	// Every reply except EXPIRED ends by asking for the next step; after the status reply,
	// requestSignup finds channelSlots[1] set and sends nothing if it was parsed as non-negative.
	this.requestSignup();
	return true;
}

public final void
onNetworkError( String msg )
{
	// Cancels overlays until the overlay is no longer the current screen, then returns to the
	// splash with its timer stopped.
	while ( Tn.currentScreen == this.app.overlayScreen )
	{
		this.app.overlayScreen.onCancel();
	}

	this.app.setScreen( Tn.splashScreen );
	super.cancelTimer();

	String str = "Network not available: " + msg + " " + "Press OK to return to ToneMaker.";
	this.app.showError( str );
}

public final void
onComplete()
{
}

public final void
onProgress( int elapsedMs )
{
	// The overlay is updated only after enterMain has set showRequestProgress.
	if ( Tn.showRequestProgress )
	{
		this.app.updateOverlay( elapsedMs );
	}
}

};
