/*
 * Abstract base giving subclasses such as SymbianInfo one public text field.
 */
package unnamed;

public abstract class BaseInfo
    {   
    public String text; 
    }
