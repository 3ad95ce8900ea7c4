/*
 * Each constant is a two-operand comparison with an object mode and a numeric mode, plus a display
 * symbol and an SQL spelling. In eval, Equals and NotEquals use equals() and treat two nulls as
 * equal. In evalNum, every constant compares double values and returns null when either operand is
 * null, giving a third, unknown result. Greater and Less return null from eval, so they compare
 * only in numeric mode.
 */
package no.fenreza.lib.data;

/**
 * BooleanOp provides a window to implement comparison operators
 * with 2 operands, in 2 distinct data modes: objects and numeric.
 */
public enum BooleanOp {

	Equals("=","=") { 
		public Boolean eval(Object o1, Object o2){
			if (o1 == null && o2 == null){
				return true;
			} else if (o1 == null || o2 == null){
				return false;
			} else{
				return (o1.equals(o2));
			}
		}
		
		public Boolean evalNum(Number n1, Number n2) {
            if (n1 == null || n2 == null){
                return null;
            } else{
                // Comparing through doubleValue makes Integer 3 equal Double 3.0 here, although
                // eval would call them unequal because equals() checks the type.
                return n1.doubleValue() == n2.doubleValue();
            }		    
		}		
	},

	/**
	 * The SQL spelling "<>" differs from the display symbol "!=", so callers pick whichever field
	 * suits their output.
	 */
	NotEquals("!=","<>") { 
		public Boolean eval(Object o1, Object o2){
			if (o1 == null && o2 == null){
				return false;
			} else if (o1 == null || o2 == null){
				return true;
			} else{
				return (!o1.equals(o2));
			}
		}
		
		public Boolean evalNum(Number n1, Number n2) {
            if (n1 == null || n2 == null){
                return null;
            } else{
                return n1.doubleValue() != n2.doubleValue();
            }		    
		}		

	},
	
	Greater(">",">") {	
		public Boolean eval(Object o1, Object o2) {
			return null;
		}
		
        public Boolean evalNum(Number n1, Number n2) {
            if (n1 == null || n2 == null){
                return null;
            } else{
                return n1.doubleValue() > n2.doubleValue();
            }
        }	
        
	},
	
	Less("<","<") {	
        public Boolean eval(Object o1, Object o2) {
            return null;
        }
        
        public Boolean evalNum(Number n1, Number n2) {
            if (n1 == null || n2 == null){
                return null;
            } else{
                return n1.doubleValue() < n2.doubleValue();
            }
        }
	};
	
	public abstract Boolean eval(Object o1, Object o2);
	
	public abstract Boolean evalNum(Number n1, Number n2);
	
	public final String symbol;
	public final String sqlStr;
	
	private BooleanOp(String sym, String sql) {
		symbol = sym;
		sqlStr = sql;
	}
}
