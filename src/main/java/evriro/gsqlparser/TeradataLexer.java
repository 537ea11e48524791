/*
 * Teradata-specific lexer that turns upper-cased words into keyword codes through two shared
 * static tables, checks per-keyword flags, and runs a scanning loop whose chosen action numbers
 * are dispatched by performAction(int). The loop in lex() repeats beginToken(), picks an action with findRule(), and hands it to
 * performAction(int). That method trims or extends the matched text held in text and passes a code to returnToken(int). The
 * loop stops once done is set and returns returnValue. The counter commentDepth is shared by actions 1, 2, 3 and 27, so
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

    static {
        loadKeywords("teradata-keywords.txt", keywords, tokenFlags);
    }

    private static final RuleFile tables = new RuleFile("teradata.l");

//===================== constructor
    TeradataLexer() {
        // Tags this lexer with the Teradata vendor before any scanning runs.
        dbVendor = EDbVendor.dbvteradata;
        useTables(tables);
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
        if ((tmp = (String)keywords.get(pString.toUpperCase(Locale.US))) != null) {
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
    final int lex(){
        // Repeats one scan step per pass until done is set, then returns returnValue.
        do{
            beginToken();
            for(;;){
                for(int i = markFirst[state]; i <= markLast[state]; i++) markRule(marks[i]);
                for(int i = matchLast[state]; i >= matchFirst[state]; i--) matchRule(matches[i]);
                if(transitionFirst[state] <= transitionLast[state]){
                    scanChar();
                    int index = transitionFirst[state];
                    prepareTransitionSearch();
                    // search the transitions for the current character
                    for(; index <= transitionLast[state] && !charInSet(actChar, transitions[index].chars); index++){}
                    if(index > transitionLast[state]) break;
                    state = transitions[index].nextState;
                }else
                    break;
            }
            int action;
            // findRule() returns -1 when no action is chosen; in that case clearLexer() runs and returnToken(0) is called,
            // unless defaultAction() reports true.
            if((action = findRule()) != - 1){
                performAction(action);
            }else if(!defaultAction()){
                clearLexer();
                returnToken(0);
            }
        }while(!done);
        return returnValue;
    }

    @Override
    final void performAction(int action){
        // Used only by action 27 to spot an operator followed by ':' or '.'.
        char operators[] = {'=','+','-','*','/','>','<'};
        // text holds the matched text for every action below; most branches either keep it whole with
        // appendLiteral(text,textLength) or shorten it and call keepLeading with the kept length.
        text = matchedText();
        switch(action){
            case 1:
                appendLiteral(text,textLength);
                // commentDepth counts openings added by action 2. Only when it is already zero is the text
                // passed on with 257; otherwise one level is closed.
                if(commentDepth <= 0){
                    beginState(2);
                    text = literalText();
                    returnToken(257);
                }else{
                    commentDepth--;
                }
                break;
            case 2:
                commentDepth++;
                keepLeading(2);
                appendLiteral(text,textLength);
                break;
            case 3:
                // When currentStartState() is 8 the last character is dropped: cutLength saves the full length textLength, appendLiteral keeps
                // textLength - 1 characters and keepLeading receives cutLength - 1. Otherwise commentDepth is reset to zero before state
                // 4 is entered.
                if(currentStartState(
                        ) == 8){
                    cutLength = textLength;
                    appendLiteral(text,textLength - 1);
                    keepLeading(cutLength - 1);
                }else{
                    commentDepth=0;
                    beginState(4);
                    clearLiteral();
                    keepLeading(2);
                    appendLiteral(text,textLength);
                }
                break;
            case 4:
                appendLiteral(text,textLength);
                break;
            case 5:
                consumeChar(text.charAt(0));
                break;
            case 6:
                returnToken(264);
                break;
            case 7:
                returnToken(262);
                break;
            case 8:
                returnToken(262);
                break;
            case 9:
                returnToken(262);
                break;
            case 10:
                returnToken(290);
                break;
            case 11:
                beginState(2);
                appendLiteral(text,textLength);
                text = literalText();
                returnToken(262);
                break;
            case 12:
                beginState(2);
                appendLiteral(text,textLength);
                text = literalText();
                returnToken(262);
                break;
            case 13:
                appendLiteral(text,textLength);
                break;
            case 14:
                // When previousStartState is 6 the text is only kept. Otherwise state 8 is entered and up to two
                // characters are read ahead with readChar(). A backslash followed by a quote is appended
                // and the result passed with 262; any other pair is handed back to unreadChar in reverse
                // order of reading, secondLookahead first.
                if(previousStartState == 6){
                    appendLiteral(text,textLength);
                }else{
                    beginState(8);
                    clearLiteral();
                    appendLiteral(text,textLength);
                    lookahead = readChar();
                    if(lookahead == '\\'){
                        secondLookahead = readChar();
                        if(secondLookahead == '\''){ /* It's \' in source code, the single quote is part of the string
                                        * text, we should continue doing, instead of stopping */
                            beginState(2);
                            appendLiteral("\\",1);
                            appendLiteral("'",1);
                            text = literalText();
                            returnToken(262);
                        }else{
                            unreadChar(secondLookahead);
                            unreadChar(lookahead);
                        }
                    }else
                        unreadChar(lookahead);
                }
                break;
            case 15:
                appendLiteral(text,textLength);
                break;
            case 16:
                // A character read ahead is handed back at once. After a newline, readChar() is called
                // again and its result appended with the length grown by one. After a backslash,
                // two more are read: a following quote is handed back while lookahead is appended,
                // otherwise both are appended with textLength + 2.
                lookahead = readChar();
                unreadChar(lookahead);
                if(lookahead == '\n'){
                    lookahead = readChar();
                    appendLiteral(text + lookahead,textLength + 1);
                }else if(lookahead == '\\'){
                    lookahead = readChar();
                    secondLookahead = readChar();
                    if(secondLookahead == '\''){ /* It's \' in source code, the single quote is part of the string
                                     * text, we should continue doing, instead of stopping */
                        unreadChar(secondLookahead);
                        appendLiteral(text + lookahead,textLength + 1);
                    }else{
                        appendLiteral(text + lookahead + secondLookahead,textLength + 2);
                    }

                }else{
                    appendLiteral(text,textLength);
                }
                break;
            case 17:
                appendLiteral(text,textLength);
                break;
            case 18:
                beginState(2);
                appendLiteral(text,textLength);
                // An empty text is passed with 274 before the 264 call below.
                if(literalLength == 0){ // zero length string
                    returnToken(274);
                }
                // Lengths are capped: with literalLength = 300, truncateLiteral(255) is called and literalLength set to 255 before text is
                // rebuilt from literalText().
                if(literalLength >= 255){ // it's too long
                    truncateLiteral(255);
                    literalLength = 255;
                }
                text = literalText();
                returnToken(264);
                break;
            case 19:
                appendLiteral(text,textLength);
                break;
            case 20:
                beginState(6);
                clearLiteral();
                appendLiteral(text,textLength);
                break;
            case 21:
                // Same newline look-ahead as action 16, without the backslash case.
                lookahead = readChar();
                unreadChar(lookahead);
                if(lookahead == '\n'){
                    lookahead = readChar();
                    appendLiteral(text + lookahead,textLength + 1);
                }else
                    appendLiteral(text,textLength);
                break;
            case 22:
                returnToken(260);
                break;
            case 23:
                returnToken(259);
                break;
            case 24:
                // Outside states 8, 6 and 4 the whole text is passed with 258. Inside them only
                // the first character is kept, and keepLeading(1) is called.
                if(( currentStartState() != 8)&&( currentStartState() != 6)&&( currentStartState() != 4)){
                    returnToken(258);
                }else{
                    appendLiteral(text,1);
                    keepLeading(1);
                }
                break;
            case 25:
                returnChar(text.charAt(0));
                break;
            case 26:
                returnToken(266);
                break;
            case 27:
                if(currentStartState() == 4){
                    commentPos = text.indexOf("*/");
                    if(commentPos >= 0){
                        appendLiteral(text,commentPos + 2);
                        text = literalText();
                        keepLeading(commentPos + 2);
                        if(commentDepth <= 0){
                            beginState(2);
                            returnToken(257);
                        }else{
                            commentDepth--;
                        }
                    }else{
                        appendLiteral(text,1);
                        keepLeading(1);
                    }

                }else{
                    cutLength = textLength;
                    commentPos = text.indexOf("/*");
                    lineCommentPos = text.indexOf("--");
                    if((commentPos >= 0)&&(lineCommentPos >= 0)){
                        if(commentPos > lineCommentPos){ // "--" comes before "/*"
                            commentPos = lineCommentPos;
                        }
                    }else if(commentPos < 0){
                        commentPos = lineCommentPos; // only "--" found
                    }
                    if((commentPos > 0)&&( currentStartState() != 4)){
                        cutLength = commentPos;
                    }

                    // strip trailing + and - unless an earlier character stops the search
                    while(( cutLength > 1)&&((text.charAt(cutLength-1) == '+')||(text.charAt(cutLength-1) == '-'))&&( currentStartState() != 4)){
                        int pos;
                        for(pos = cutLength-1; pos > 0 && !isSpecialOpChar(text.charAt(pos-1)); pos--){}
                        if(pos > 0){
                            break;
                        }else{
                            cutLength--;
                        }
                    }

                    // Shortening the text calls keepLeading with the kept length cutLength, so only the first cutLength
                    // characters stay in text.
                    if(cutLength < textLength){ // if comment is found
                        keepLeading(cutLength);
                        text = text.substring(0,cutLength);
                    }
                    if(( cutLength == 1)&&(isSelfChar(text.charAt(0))|| text.charAt(0) == '@')){
                        returnChar(text.charAt(0));
                    }else
                    if((cutLength >= 2)&& text.charAt(0) == ('.')){
                        keepLeading(1);
                        text = text.substring(0,1);
                        returnChar(text.charAt(0));

                    }else if((cutLength >= 2)&&(charInSet(text.charAt(cutLength - 1 - 1),operators))&&( text.charAt(cutLength - 1) == ':')){
                        keepLeading(cutLength - 1);
                        text = text.substring(0,cutLength - 1);
                        if(cutLength == 2){
                            returnChar(text.charAt(0));
                        }else{
                            returnToken(265);
                        }

                    }else if((cutLength >= 2) &&(charInSet(text.charAt(cutLength - 1 - 1),operators))&&( text.charAt(cutLength - 1) == '.')){
                        keepLeading(cutLength - 1);
                        text = text.substring(0,cutLength - 1);
                        if(cutLength == 2){
                            returnChar(text.charAt(0));
                        }else{
                            returnToken(265);
                        }

                    }else if((cutLength >= 2) && ( text.charAt(cutLength - 1) == '@')){
                        if(cutLength == 2){
                            // separate @ with token
                            keepLeading(cutLength - 1);
                            text = text.substring(0,cutLength - 1);
                            returnChar(text.charAt(0));
                        }else if(text.charAt(cutLength - 1 - 1) == '@'){
                            keepLeading(cutLength - 2);
                            text = text.substring(0,cutLength - 2);
                            if(cutLength == 3){
                                returnChar(text.charAt(0));
                            }else{
                                returnToken(266); // @@identity, @@C, @C, @c token
                            }
                        }else{
                            keepLeading(cutLength - 1);
                            text = text.substring(0,cutLength - 1);
                            returnToken(266);
                        }
                    }else if((cutLength >= 2)&&( text.charAt(0) == '|')&&( text.charAt(1) == '|')){
                        keepLeading(2);
                        text = text.substring(0,2);
                        returnToken(283);
                    }else if((cutLength == 2)&&( text.charAt(0) == '.')&&(( text.charAt(1) == '*')||( text.charAt(1) == '#'))){
                        keepLeading(1);
                        text = text.substring(0,1);
                        returnChar(text.charAt(0));
                    }else if((cutLength == 2)&&( text.charAt(0) == '=')&&( text.charAt(1) == '#')){
                        keepLeading(1);
                        text = text.substring(0,1);
                        returnChar(text.charAt(0));
                    }else if((cutLength == 2)&&( text.charAt(0) == '=')&&( text.charAt(1) == '?')){
                        keepLeading(1);
                        text = text.substring(0,1);
                        returnChar(text.charAt(0));
                    }else if((cutLength > 2)&&( text.charAt(0) == '*')&&( text.charAt(1) == '/')&&( currentStartState() == 4)){
                        keepLeading(2);
                        appendLiteral(text,textLength);
                        if(commentDepth <= 0){
                            beginState(2);
                            text = literalText();
                            returnToken(257); /*return an one byte comment token,not for spaces*/
                        }else{
                            commentDepth--;
                        }

                    }else{
                        returnToken(265); /* return an one character token, for example +,-,* and so on */
                    }
                }
                break;
            case 28:
                returnToken(263);
                break;
            case 29:
                cutLength = textLength;
                // A text ending in '.' peeks at one more character, which is handed back either
                // way. If it is also '.', the dot is dropped: "12." keeps "12", calls keepLeading(2) and
                // passes 263. Otherwise the text is passed with 261.
                if(text.charAt(cutLength - 1)== '.'){
                    lookahead = readChar();
                    unreadChar(lookahead);
                    if(lookahead == '.'){
                        keepLeading(cutLength - 1);
                        text = text.substring(0,cutLength - 1);
                        returnToken(263);
                    }else{
                        returnToken(261);
                    }
                }else{
                    returnToken(261);
                }
                break;
            case 30:returnToken(261); break;
            case 31:
                    /* look the text up as a keyword, otherwise it is an identifier */

                int keywordValue;
                if((keywordValue = iskeyword(text)) != - 1 ){
                    returnToken(keywordValue);
                }else{
                    returnToken( 264);//identifier
                }
                break;
            case 32:
                // A leading '$' makes the text pass with the identifier code 264; anything else
                // passes with 275.
                if(text.charAt(0) == '$')
                    returnToken(264);
                else
                    returnToken(275);
                break;
            case 33:
                returnToken( 276);
                break;
            case 34:
                returnToken( 274);
                break;
            default:
                // An action number outside 1 to 34 only prints a message and returns without
                // calling returnToken.
                System.out.println("fatal error in yyaction");
        }
            return ;
    }
}
