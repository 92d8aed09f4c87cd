/*
 * Two-level style picker: the list shows what toneModel.styleFor returns for styleName, with null
 * giving the top level. Picking an entry that has its own entries opens it; picking one without
 * loads it into the tone model and moves on to the mix screen.
 */
package unnamed;

import java.io.IOException;

import tonemaker.Tn;

public
final class
StyleScreen extends ListCanvas
{
	public String	styleName = null;
	public int	styleIndex = 0;

public
StyleScreen( Tn app )
{
	super( app, null );
	super.message = "Choose Style";
	this.addSelectCommand();
	this.addBackCommand();
}

public final void
showNotify()
{
	SoundPlayer.stop();
	super.startTimer( 500 );
}

public final void
hideNotify()
{
	super.cancelTimer();
}

public final void
refreshItems()
{
	super.setItems( this.app.toneModel.styleFor( this.styleName ) );
}

public final void
onAction()
{
	this.onIndexChanged( super.selected );
}

public final void
onBack()
{
	// Inside a group, Back returns to the top list with that group selected again; at the top
	// level it leaves for the tone screen.
	if ( this.styleName != null )
	{
		this.styleName = null;
		super.selected = this.styleIndex;
		this.refreshItems();
	}
	else
	{
		SoundPlayer.stop();
		this.app.showToneScreen();
	}
}

private void
applyStyle()
{
	this.app.toneModel.reset();

	// An invalid model sends the app to the style state; otherwise demo builds count a play before
	// the mix screen.
	if ( !this.app.toneModel.isValid() )
	{
		this.app.goToState( "style" );
	}
	else
	{
		if ( Tn.isDemo )
		{
			this.app.incrementPlays();
		}

		this.app.showMixScreen();
	}
}

public final void
onIndexChanged( int index )
{
	SoundPlayer.stop();
	this.app.remixSourceName = null;
	super.onIndexChanged( index );

	String lastStyle = null;

	try
	{
		lastStyle = this.styleName;
		this.styleName = super.items[ index ];
		String desc = this.styleName;
		int lastIndex = this.styleIndex;
		this.styleIndex = index;
		this.refreshItems();

		if ( super.items != null )
		{
			return;
		}

		// Example: inside group A, choosing B, which has no entries, loads "A: B"; styleName is
		// then restored so the list stays on A.
		if ( lastStyle != null )
		{
			this.app.toneModel.load( lastStyle + ": " + desc );
		}
		else
		{
			this.app.toneModel.load( desc );
		}

		this.styleName = lastStyle;
		this.styleIndex = lastIndex;
		this.refreshItems();
		this.applyStyle();
		Tn.mixScreen.buildStatusText();
	}
		catch ( IOException ignored )
		{
			this.app.showError( "Style Selection Error! Press OK to return to ToneMaker." );
		}
}

};
