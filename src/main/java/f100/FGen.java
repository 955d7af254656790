package f100;

public class FGen {
    public FGen( ){
    }

    /**
     * Remove comments from a program, comments start with '#' and extend to end of line
     *
     * @param prog the program text
     * @return the program text with comments removed
     */
    public String stripComments(String prog){
        String result=new String();
        // Splitting on an optional \r before \n accepts both Windows and Unix line endings.
        // Trailing empty lines are dropped by split.
        String[] lines=prog.split("\\r?\\n");
        for(String s:lines){
           // Trimming first means a '#' at index 0 marks a whole-line comment, even when it was
           // indented.
           String s2=s.trim();
           int i=s2.indexOf('#');
           // Every input line yields exactly one output line, even a blank one, so line numbers
           // stay the same after stripping.
           if(i<0)
               result=result+s2+"\n";
           else if(i==0)
               result=result.concat("\n");
           else
               result=result+s2.substring(0, i)+"\n";
        }

        return (result);
    }


}
