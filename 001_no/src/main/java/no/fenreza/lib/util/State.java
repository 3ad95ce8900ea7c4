/*
 * Models one node in a nested state hierarchy, where each State may point to an enclosing parent.
 * doEnter runs enter hooks from the outermost not-yet-entered ancestor inward, and doExit runs
 * exit hooks from this state outward, each skipping any level that the other state also lies in.
 * Subclasses override enter and exit, and an enter hook can throw StateChangeException to ask the
 * caller for a different state.
 */
package no.fenreza.lib.util;

public class State
{
	public static class StateChangeException extends RuntimeException
	{
		private static final long serialVersionUID = -554802313311185119L;
		/**
		 * Id of the state to go to instead; StateMachine treats a negative value as no state.
		 */
		private final int alternativeState;
		public StateChangeException( int altState )
		{
			alternativeState = altState;
		}
		public StateChangeException( int altState, Throwable throwable  )
		{
			super( throwable );
			alternativeState = altState;
		}
		public int getAlternativeState() { return alternativeState; }
	};
	
	private final int id;
	private final String name;
	private final int value;
	protected final State parent;
	
	public State(int id, String name )
	{
		this(id,name,0,null);
	}

	public State(int id, String name, int value )
	{
		this(id,name,value,null);
	}

	public State(int id, String name, int value, State parent)
	{
		this.id = id;
		this.name = name;
		this.value = value;
		this.parent = parent;
	}
	
	public void enter( State oldState ) {}
	public void exit( State newState ) {}
		
	public int getId() { return id; }
	public String getName() { return name; }
	public int getValue() { return value; }

	public boolean containedIn( State outerState )
	{
		if ( outerState == this ) return true;
		if ( parent == null ) return false;
		return parent.containedIn( outerState );
	}
	
	public void doEnter( State oldState )
	{
		if ( parent != null && ( oldState == null || !oldState.containedIn( parent ) ) )
			parent.doEnter( oldState );
		if ( oldState == null || !oldState.containedIn( this ) )
			enter( oldState );
	}
	
	public void doExit( State newState )
	{
		if ( newState == null || !newState.containedIn( this ) )
			exit( newState );
		if ( parent != null && ( newState == null || !newState.containedIn( parent ) ) )
			parent.doExit( newState );
	}

}
