/*
 * Holds a fixed table of State objects indexed by id and moves between them, running the States'
 * exit and enter chains and then notifying a single listener. setState is the entry point;
 * setStateImpl does the transition and follows redirects raised from enter hooks. An id of -1
 * stands for no current state.
 */
package no.fenreza.lib.util;

public class StateMachine
{
	public interface StateListener
	{
		public void onStateChange( int oldStateId, int newStateId );
	}
	private State[] states;
	protected int currentStateId = -1;
	protected State currentState = null;
	/**
	 * Set while a transition runs, so setState calls made from enter or exit hooks are ignored
	 * instead of nesting.
	 */
	private boolean stateChanging = false;
	
	protected StateListener listener = null;
	
	public StateMachine( int stateLimit )
	{
		states = new State[ stateLimit ];
	}
	
	protected void defineState( State state )
	{
		// The id must be below the stateLimit given to the constructor, or the array store throws.
		states[ state.getId() ] = state;
	}
	
	protected boolean hasState( int stateId ) { return stateId >= 0 && stateId < states.length && states[ stateId ] != null; }
	
	protected synchronized void setState( int newStateId )
	{
		if ( stateChanging ) return;
		
		int oldStateId = currentStateId;
		setStateImpl( newStateId );
		// Only net changes are reported: a redirect that lands back on the old state notifies
		// nobody.
		if ( currentStateId != oldStateId && listener != null )
			listener.onStateChange( oldStateId, currentStateId );

	}
	
	protected void setStateImpl( int newStateId )
	{
		State newState = null;
		if ( newStateId > -1 )
			newState = states[ newStateId ];
		
		if ( newState == currentState ) return;
		
		stateChanging = true;
		try
		{
			State oldState = currentState;
			if ( currentState != null )
				currentState.doExit( newState );
			currentState = null;

			// Entering a state may redirect to an alternative state
			while ( newState != null )
			{
				try
				{
					newState.doEnter( oldState );
					currentState = newState;
					newState = null;
				}
				catch( State.StateChangeException sce )
				{
					if ( sce.getAlternativeState() > -1 )
						newState = states[ sce.getAlternativeState() ];
					else
						newState = null;
				}
			}
		}
		finally
		{
			if ( currentState == null )
				currentStateId = -1;
			else
				currentStateId = currentState.getId();
			stateChanging = false;
		}
	}
	
	public void setStateListener( StateListener sl ) { listener = sl; }
	
	public synchronized int getCurrentState() { return currentStateId; }
	
	public synchronized String getCurrentStateName()
	{
		return currentState == null ? "null" : currentState.getName();		
	}
		
	public String getStateName( int stateId )
	{
		if ( stateId < 0 || stateId >= states.length || states[ stateId ] == null )
			return "null";
		return states[ stateId ].getName();
	}


	
	public synchronized boolean isInState( int stateId )
	{
		// With no current state, asking for -1 returns true here.
		if ( stateId == currentStateId )
			return true;
		
		if ( stateId < 0 || stateId >= states.length || currentState == null || states[ stateId ] == null )
			return false;
		
		return currentState.containedIn( states[ stateId ] );
	}
	
}
