/*
 * Holds a slash-separated path string with a cursor. getFrontName consumes one segment at a time,
 * and any bracketed predicate in that segment is kept for getFrontPredicate. A leading '/' or ':'
 * is skipped both on construction and on reset. The cursor state is mutable, so clonePath hands
 * out an independent copy, while equality and hashing look only at the string.
 */
package no.fenreza.lib.data;

public class DataPath
{
    private final String path;
    private String frontPredicate = null;
    private int index = 0;
    
    public DataPath(String pathString)
    {
        path = pathString;      
        if ((path.length() > 0) && ((path.charAt(0) == '/') || (path.charAt(0) == ':')))
            index = 1;
        else
            index = 0;
    }
    
    public void reset()
    {
        if ((path.length() > 0) && ((path.charAt(0) == '/') || (path.charAt(0) == ':')))
            index = 1;
        else
            index = 0;
        
        frontPredicate = null;
    }
    
    public boolean moreLeft()
    {
        return (path.length() > index);
    }
    
    /**
     * Get name of front path segment and advance past it. Returns empty string
     * "" if there is no name. Can never return null
     * @return front segment name
     */
    public String getFrontName()
    {
        frontPredicate = null;
        int startIndex = index;
        int endIndex = index;
        
        boolean more = true;
        // For "a[x=1]/b" from index 0: 'a' moves endIndex to 1, '[' records "x=1" and jumps index
        // to the ']' at 5, and the increment then lands on '/'. The '/' stops the loop but is
        // still stepped past, leaving index at 7 on 'b', and "a" is returned.
        while ((index < path.length()) && more)
        {
            if (path.charAt(index) == '/')
                more = false;
            else if(path.charAt(index) == '[') 
            {
                 int i = path.indexOf("]", index);
                 // A '[' with no closing ']' takes the rest of the string as the predicate and
                 // ends the scan.
                 if(i < 0)
                     i = path.length();
                 
                 frontPredicate = path.substring(index+1, i);
                 index = Math.min(i, path.length() - 1);
            }
            else
                endIndex++;
            
            index++;
        }
        
        if(endIndex > startIndex)
            return path.substring(startIndex, endIndex);
        else
            return "";
    }
    
    public String getFrontPredicate()
    {
        String temp = frontPredicate;
        // The predicate can be fetched only once per segment, because reading it clears it.
        frontPredicate = null;
        return temp;
    }
    
    @Override
    public String toString()
    {
        return path;
    }
    
    public DataPath clonePath()
    {
        DataPath cl = new DataPath(path);
        cl.frontPredicate = frontPredicate;
        cl.index = index;
        
        return cl;
    }

    /**
     * Returns the unconsumed part from the cursor on, which is empty once moreLeft is false.
     */
    public String getRemainingString()
    {
        return (path.substring(index));
    }
    
    /**
     * Drops the last segment and ignores a trailing '/'. For example, "a/b/c" gives "a/b" and
     * "a/b/" gives "a", while a path with no '/' gives null.
     */
    public DataPath getParentPath()
    {
        int end = path.lastIndexOf('/');
        // Skip a trailing separator
        if(end == (path.length()-1))
            end = path.lastIndexOf('/', end - 1);
        
        if(end > -1)
            return new DataPath(path.substring(0,end));
        
        return null;
    }

    /**
     * Only the path string is hashed and compared, so two paths at different cursor positions are
     * equal.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((path == null) ? 0 : path.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        DataPath other = (DataPath) obj;
        if (path == null)
        {
            if (other.path != null)
                return false;
        }
        else if (!path.equals(other.path))
            return false;
        return true;
    }
    
    

}
