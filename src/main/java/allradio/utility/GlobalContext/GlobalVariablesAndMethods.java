package allradio.utility.GlobalContext;

import java.util.ArrayList;
import java.util.List;

/*****************************************
 * This class contains variables
 * that are used often
 *****************************************/

public class GlobalVariablesAndMethods
{

    /**
     * Shared by the whole process and starts empty; every caller sees and changes the same list.
     */
    public static List<String> categoryItems = new ArrayList<String>();

}
