/*
 * Teradata-specific lexer that turns upper-cased words into keyword codes through two shared
 * static tables, checks per-keyword flags, and runs a scanning loop whose chosen action numbers
 * are dispatched by a(int). The loop in a() repeats d(), picks an action with f(), and hands it to
 * a(int). That method trims or extends the matched text held in e and passes a code to e(int). The
 * loop stops once h is set and returns d. The counter k is shared by actions 1, 2, 3 and 27, so
 * the order in which they fire decides whether code 257 is passed.
 */
package evriro.gsqlparser;

import java.util.HashMap;
import java.util.Locale;

class TeradataLexer extends TCustomLexer {

    //class members
    private static HashMap keywords = new HashMap();
    /**
     * Keyed by the decimal string of a keyword code; the stored decimal string is a bit set tested
     * by canBeColumnName.
     */
    private static HashMap tokenFlags = new HashMap();

//===================== constructor
    TeradataLexer() {
        // Tags this lexer with the Teradata vendor before any scanning runs.
        r = EDbVendor.dbvteradata;
        new TSourceTokenList();
    }

//===================== interface methods
    /**
     * return true if the keyword parameter can be use as an identifier in current vendor
     */
    @Override
    public boolean canBeColumnName(int keywordValue){
        boolean ret = false;
        int flag = keyword_type_identifier | keyword_type_column;
        String tmp;
        if ((tmp = (String) tokenFlags.get(Integer.toString(keywordValue))) != null) {
            int value = Integer.parseInt(tmp);
            // The test passes only when every bit in the stored flags lies inside the mask, so
            // stored flags of 0 pass and a keyword carrying any other bit fails; a code with no
            // entry returns false.
            ret = ((flag & value) ==  value);
        }
        return ret;
    }

    /**
     * return keyword value if string parameter is a keyword in current vendor
     * otherwise return -1.
     */
    @Override
    public int iskeyword(String pString) {
        String tmp;
        int ret = -1;
        // Upper-casing makes the lookup case-insensitive. A missing key leaves ret at -1, and a
        // stored value that is not a number also gives -1. A null argument throws before the
        // lookup.
        if ((tmp = (String)keywords.get(pString.toUpperCase(new Locale("Locale.US")))) != null) {
            try{
                ret = Integer.parseInt(tmp);
            }catch(NumberFormatException err){
                return -1;
            }
        }
        return ret;
    }

    /**
     * return token value if parameter string is a keyword in current vendor
     * otherwise return 0.
     */
    @Override
    public int getkeywordvalue(String pStr) {
            int l_nRet;
        try {
            // Upper-cases with the default locale, unlike iskeyword. A missing key hands null to
            // Integer.parseInt, which throws NumberFormatException, so unknown words and
            // non-numeric entries both give 0.
            l_nRet = Integer.parseInt((String)keywords.get(pStr.toUpperCase()));
            return l_nRet;
        }catch(NumberFormatException err){

            return 0;
        }
    }

    /**
     * a dfa table driver
     */
    @Override
    final int a(){
        // Repeats one scan step per pass until h is set, then returns d.
        do{
            d();
            for(;;){
                for(int i = ((int[])null)[a]; i <= ((int[])null)[a]; i++) b(((int[])null)[i]);
                for(int i = ((int[])null)[a]; i >= ((int[])null)[a]; i--) c(((int[])null)[i]);
                if(((int[])null)[a] <= ((int[])null)[a]){
                    e();
                    int index = ((int[])null)[a];
                    b();
                    // search the transitions for the current character
                    for(; index <= ((int[])null)[a] && !a(g, ((r)null).a); index++){}
                    if(index > ((int[])null)[a]) break;
                    a = ((r)null).b;
                }else
                    break;
            }
            int action;
            // f() returns -1 when no action is chosen; in that case h() runs and e(0) is called,
            // unless g() reports true.
            if((action = f()) != - 1){
                a(action);
            }else if(!g()){
                h();
                e(0);
            }
        }while(!h);
        return d;
    }

    @Override
    final void a(int action){
        // Used only by action 27 to spot an operator followed by ':' or '.'.
        char operators[] = {'=','+','-','*','/','>','<'};
        // e holds the matched text for every action below; most branches either keep it whole with
        // a(e,c) or shorten it and call d with the kept length.
        e = c();
        switch(action){
            case 1:
                a(e,c);
                // k counts openings added by action 2. Only when it is already zero is the text
                // passed on with 257; otherwise one level is closed.
                if(k <= 0){
                    f(2);
                    e = l();
                    e(257);
                }else{
                    k--;
                }
                break;
            case 2:
                k++;
                d(2);
                a(e,c);
                break;
            case 3:
                // When i() is 8 the last character is dropped: l saves the full length c, a keeps
                // c - 1 characters and d receives l - 1. Otherwise k is reset to zero before state
                // 4 is entered.
                if(i(
                        ) == 8){
                    l = c;
                    a(e,c - 1);
                    d(l - 1);
                }else{
                    k=0;
                    f(4);
                    k();
                    d(2);
                    a(e,c);
                }
                break;
            case 4:
                a(e,c);
                break;
            case 5:
                c(e.charAt(0));
                break;
            case 6:
                e(264);
                break;
            case 7:
                e(262);
                break;
            case 8:
                e(262);
                break;
            case 9:
                e(262);
                break;
            case 10:
                e(290);
                break;
            case 11:
                f(2);
                a(e,c);
                e = l();
                e(262);
                break;
            case 12:
                f(2);
                a(e,c);
                e = l();
                e(262);
                break;
            case 13:
                a(e,c);
                break;
            case 14:
                // When b is 6 the text is only kept. Otherwise state 8 is entered and up to two
                // characters are read ahead with j(). A backslash followed by a quote is appended
                // and the result passed with 262; any other pair is handed back to b in reverse
                // order of reading, q first.
                if(b == 6){
                    a(e,c);
                }else{
                    f(8);
                    k();
                    a(e,c);
                    p = j();
                    if(p == '\\'){
                        q = j();
                        if(q == '\''){ /* It's \' in source code, the single quote is part of the string
                                        * text, we should continue doing, instead of stopping */
                            f(2);
                            a("\\",1);
                            a("'",1);
                            e = l();
                            e(262);
                        }else{
                            b(q);
                            b(p);
                        }
                    }else
                        b(p);
                }
                break;
            case 15:
                a(e,c);
                break;
            case 16:
                // A character read ahead is handed back at once. After a newline, j() is called
                // again and its result appended with the length grown by one. After a backslash,
                // two more are read: a following quote is handed back while p is appended,
                // otherwise both are appended with c + 2.
                p = j();
                b(p);
                if(p == '\n'){
                    p = j();
                    a(e + p,c + 1);
                }else if(p == '\\'){
                    p = j();
                    q = j();
                    if(q == '\''){ /* It's \' in source code, the single quote is part of the string
                                     * text, we should continue doing, instead of stopping */
                        b(q);
                        a(e + p,c + 1);
                    }else{
                        a(e + p + q,c + 2);
                    }

                }else{
                    a(e,c);
                }
                break;
            case 17:
                a(e,c);
                break;
            case 18:
                f(2);
                a(e,c);
                // An empty text is passed with 274 before the 264 call below.
                if(j == 0){ // zero length string
                    e(274);
                }
                // Lengths are capped: with j = 300, g(255) is called and j set to 255 before e is
                // rebuilt from l().
                if(j >= 255){ // it's too long
                    g(255);
                    j = 255;
                }
                e = l();
                e(264);
                break;
            case 19:
                a(e,c);
                break;
            case 20:
                f(6);
                k();
                a(e,c);
                break;
            case 21:
                // Same newline look-ahead as action 16, without the backslash case.
                p = j();
                b(p);
                if(p == '\n'){
                    p = j();
                    a(e + p,c + 1);
                }else
                    a(e,c);
                break;
            case 22:
                e(260);
                break;
            case 23:
                e(259);
                break;
            case 24:
                // Outside states 8, 6 and 4 the whole text is passed with 258. Inside them only
                // the first character is kept, and d(1) is called.
                if(( i() != 8)&&( i() != 6)&&( i() != 4)){
                    e(258);
                }else{
                    a(e,1);
                    d(1);
                }
                break;
            case 25:
                a(e.charAt(0));
                break;
            case 26:
                e(266);
                break;
            case 27:
                if(i() == 4){
                    m = e.indexOf("*/");
                    if(m >= 0){
                        a(e,m + 2);
                        e = l();
                        d(m + 2);
                        if(k <= 0){
                            f(2);
                            e(257);
                        }else{
                            k--;
                        }
                    }else{
                        a(e,1);
                        d(1);
                    }

                }else{
                    l = c;
                    m = e.indexOf("/*");
                    n = e.indexOf("--");
                    if((m >= 0)&&(n >= 0)){
                        if(m > n){ // "--" comes before "/*"
                            m = n;
                        }
                    }else if((m > 0)&&( i() != 4)){
                        l = m; // only search for "/*"
                    }

                    // strip trailing + and - unless an earlier character stops the search
                    while(( l > 1)&&((e.charAt(l-1) == '+')||(e.charAt(l-1) == '-'))&&( i() != 4)){
                        int pos;
                        for(pos = l-1; pos > 0 && !d(e.charAt(pos-1)); pos--){}
                        if(pos > 0){
                            break;
                        }else{
                            l--;
                        }
                    }

                    // Shortening the text calls d with the kept length l, so only the first l
                    // characters stay in e.
                    if(l < c){ // if comment is found
                        d(l);
                        e = e.substring(0,l);
                    }
                    if(( l == 1)&&(e(e.charAt(0))|| e.charAt(0) == '@')){
                        a(e.charAt(0));
                    }else
                    if((l >= 2)&& e.charAt(0) == ('.')){
                        d(1);
                        a(e.charAt(0));

                    }else if((l >= 2)&&(a(e.charAt(0),operators))&&( e.charAt(1) == ':')){
                        d(l - 1);
                        e = e.substring(0,l - 1);
                        if(l == 2){
                            a(e.charAt(0));
                        }else{
                            e(265);
                        }

                    }else if((l >= 2) &&(a(e.charAt(l - 1 - 1),operators))&&( e.charAt(l - 1) == '.')){
                        d(l - 1);
                        e = e.substring(0,l - 1);
                        if(l == 2){
                            a(e.charAt(0));
                        }else{
                            e(265);
                        }

                    }else if((l >= 2) && ( e.charAt(l - 1) == '@')){
                        if(l == 2){
                            // separate @ with token
                            d(l - 1);
                            e = e.substring(0,l - 1);
                            a(e.charAt(0));
                        }else if(e.charAt(l - 1 - 1) == '@'){
                            d(l - 2);
                            e = e.substring(0,l - 2);
                            if(l == 3){
                                a(e.charAt(0));
                            }else{
                                e(266); // @@identity, @@C, @C, @c token
                            }
                        }else{
                            d(l - 1);
                            e = e.substring(0,l - 1);
                            e(266);
                        }
                    }else if((l >= 2)&&( e.charAt(0) == '|')&&( e.charAt(1) == '|')){
                        d(2);
                        e = e.substring(0,2);
                        e(283);
                    }else if((l == 2)&&( e.charAt(0) == '.')&&(( e.charAt(1) == '*')||( e.charAt(1) == '#'))){
                        d(1);
                        a(e.charAt(0));
                    }else if((l == 2)&&( e.charAt(0) == '=')&&( e.charAt(1) == '#')){
                        d(1);
                        a(e.charAt(0));
                    }else if((l == 2)&&( e.charAt(0) == '=')&&( e.charAt(1) == '?')){
                        d(1);
                        a(e.charAt(0));
                    }else if((l > 2)&&( e.charAt(0) == '*')&&( e.charAt(1) == '/')&&( i() == 4)){
                        d(2);
                        a(e,c);
                        if(k <= 0){
                            f(2);
                            e = l();
                            e(257); /*return an one byte comment token,not for spaces*/
                        }else{
                            k--;
                        }

                    }else{
                        e(265); /* return an one character token, for example +,-,* and so on */
                    }
                }
                break;
            case 28:
                e(263);
                break;
            case 29:
                l = c;
                // A text ending in '.' peeks at one more character, which is handed back either
                // way. If it is also '.', the dot is dropped: "12." keeps "12", calls d(2) and
                // passes 263. Otherwise the text is passed with 261.
                if(e.charAt(l - 1)== '.'){
                    p = j();
                    b(p);
                    if(p == '.'){
                        d(l - 1);
                        e = e.substring(0,l - 1);
                        e(263);
                    }else{
                        e(261);
                    }
                }else{
                    e(261);
                }
                break;
            case 30:e(261); break;
            case 31:
                    /* look the text up as a keyword, otherwise it is an identifier */

                int keywordValue;
                if((keywordValue = iskeyword(e)) != - 1 ){
                    e(keywordValue);
                }else{
                    e( 264);//identifier
                }
                break;
            case 32:
                // A leading '$' makes the text pass with the identifier code 264; anything else
                // passes with 275.
                if(e.charAt(0) == '$')
                    e(264);
                else
                    e(275);
                break;
            case 33:
                e( 276);
                break;
            case 34:
                e( 274);
                break;
            default:
                // An action number outside 1 to 34 only prints a message and returns without
                // calling e.
                System.out.println("fatal error in yyaction");
        }
            return ;
    }
}
