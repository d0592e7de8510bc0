package com.cyrarex.lz.recollection.ast;

import com.cyrarex.lz.recollection.ast.datatype.AnyCharNode;
import com.cyrarex.lz.recollection.ast.datatype.CaretNode;
import com.cyrarex.lz.recollection.ast.datatype.CharNode;
import com.cyrarex.lz.recollection.ast.datatype.CharRangeNode;
import com.cyrarex.lz.recollection.ast.datatype.CharSetNode;
import com.cyrarex.lz.recollection.ast.datatype.CompNode;
import com.cyrarex.lz.recollection.ast.datatype.ConcatNode;
import com.cyrarex.lz.recollection.ast.datatype.DollarNode;
import com.cyrarex.lz.recollection.ast.datatype.IntersectNode;
import com.cyrarex.lz.recollection.ast.datatype.NegLookAheadNode;
import com.cyrarex.lz.recollection.ast.datatype.NegLookBehindNode;
import com.cyrarex.lz.recollection.ast.datatype.Node;
import com.cyrarex.lz.recollection.ast.datatype.OptionalNode;
import com.cyrarex.lz.recollection.ast.datatype.PosLookAheadNode;
import com.cyrarex.lz.recollection.ast.datatype.PosLookBehindNode;
import com.cyrarex.lz.recollection.ast.datatype.RepeatMinMaxNode;
import com.cyrarex.lz.recollection.ast.datatype.RepeatMinNode;
import com.cyrarex.lz.recollection.ast.datatype.RepeatNode;
import com.cyrarex.lz.recollection.ast.datatype.StringNode;
import com.cyrarex.lz.recollection.ast.datatype.UnionNode;

import java.util.ArrayList;
import java.util.List;

public class Parser {
	String input;
	int flags;
	int pos;
	
	public Parser(String pattern, int syntaxFlags) {
		input = pattern;
		flags = syntaxFlags;
		pos = 0;
	}
	
	public Node parse() throws IllegalArgumentException {
		Node root = null;

		if(input.length() == 0) {
			// "" is a valid regexp
			root = new StringNode("");
		} else {
			root = parseUnionExp();
	        if(pos < input.length())
	        	throw new IllegalArgumentException("end-of-string expected at position " + pos);
		}
		
        return root;
	}
	
    final Node parseUnionExp() throws IllegalArgumentException {
    	Node e = parseConcatExp();
        if(match('|')) {
        	List<Node> children = new ArrayList<Node>();
        	children.add(e);
        	do {
        		e = parseConcatExp();
        		children.add(e);
        	} while (match('|'));
        	
        	e = new UnionNode(children);
        }
        
        return e;
    }
	
	final Node parseConcatExp() throws IllegalArgumentException {
		// an empty alternative, as in "a|", "|a" or "(a|)", is the empty string
		if(!more() || peekAny(")|"))
			return new StringNode("");
		Node e = parseRepeatExp();
        if(more() && !peekAny(")|")) {
        	List<Node> children = new ArrayList<Node>();
        	children.add(e);
        	    	
        	do {
        		e = parseRepeatExp();
        		children.add(e);
        	} while(more() && !peekAny(")|"));
        	
        	if (children.size() > 1) {
        		// merge adjacent string/char literals into single string nodes
        		StringBuilder sb = new StringBuilder();
        		List<Node> combChildren = new ArrayList<Node>();
        		int size = children.size();
        		for (int i = 0; i < size; ++i) {
        			Node curNode = children.get(i);
        			if (curNode instanceof StringNode) {
        				sb.append(((StringNode)curNode).getString());
        			} else if (curNode instanceof CharNode) {
        				sb.append(((CharNode)curNode).getChar());
        			} else {
        				if (sb.length() > 0) {
        					combChildren.add(new StringNode(sb.toString()));
        					sb.setLength(0);
        				}
        				
        				combChildren.add(curNode);	    					
        			}
        		}
        		
        		if (sb.length() > 0) {
        			combChildren.add(new StringNode(sb.toString()));
        		}
        		
        		children = combChildren;
        	}
        	
        	e = new ConcatNode(children);
        	
        }

        return e;	        	        	
	}
	
    final Node parseRepeatExp() throws IllegalArgumentException {
    	int start, n, m;
        Node e = parseCharClassExp();

        while(peekAny("?*+{")) {
            if(match('?'))
                e = new OptionalNode(e);
            else if(match('*'))
                e = new RepeatNode(e);
            else if(match('+'))
                e = new RepeatMinNode(1, e);
            else if(match('{')) {

                start = pos;
                while(peekAny("0123456789"))
                    next();
                if(start == pos)
                	throw new IllegalArgumentException("integer expected at position " + pos);
                
                n = Integer.parseInt(input.substring(start, pos));
                m = -1;
                if(match(',')) {
                    start = pos;
                    while(peekAny("0123456789"))
                        next();
                    if(start != pos)
                        m = Integer.parseInt(input.substring(start, pos));
                } else
                    m = n;
                
                if(!match('}'))
                	throw new IllegalArgumentException("expected '}' at position " + pos);
                
                if(m == -1) {
                    e = new RepeatMinNode(n, e);
                } else {
                    e = new RepeatMinMaxNode(n, m, e);
                }
            }
        }
        
        return e;	        	        		
	}
	
	final Node parseCharClassExp() throws IllegalArgumentException {
		Node res = null;
		
        if(match('[')) {
            boolean negate = false;
            if(match('^'))
                negate = true;
            Node e = parseCharClasses();
            if(negate) {
            	e = new IntersectNode(new AnyCharNode(), new CompNode(e));
            }
            
            if(!match(']'))
            	throw new IllegalArgumentException("expected ']' at position " + pos);
            
            res = e;
        } else {
            res = parseAbbrevCharset();
            if(res == null){
        		res = parseSimpleExp();
        	}
        }
        
        return res;		
	}
	
	final Node parseCharClasses() throws IllegalArgumentException {
        Node e = parseCharClass();
        if(more() && !peekAny("]")) {
        	List<Node> children = new ArrayList<Node>();
        	children.add(e);
        	
        	do {
                if(peekLiteral("&&")) {
                    pos += 2;
                    // what stands before '&&' is intersected with the rest of the class
                    return new IntersectNode(children.size() > 1 ? new UnionNode(children) : e, parseCharClasses());
                }
                
                e = parseCharClass();
                children.add(e);
        	} while(more() && !peekAny("]"));
        	
            e = new UnionNode(children); 
        } 
        
        return e;		
	}
	
    final Node parseCharClass() throws IllegalArgumentException {
    	Node e = null;
        if(peekAny("["))
        	e = parseCharClassExp();
        else if ((e = parseAbbrevCharset()) != null) {
        } else {
            char c = parseCharExp();
            if(match('-')) {
                if(peekAny("]"))
                	e = new UnionNode(new CharNode(c), new CharNode('-'));
                else
                	e = new CharRangeNode(c, parseCharExp());
            } else
            	e = new CharNode(c);
        }
        
        return e;
    }	
	
	final Node parseAbbrevCharset() throws IllegalArgumentException {
        if(peekLiteral("\\d")) {
            match('\\');
            match('d');
            return new CharRangeNode('0', '9');
        } else if(peekLiteral("\\D")) {
            match('\\');
            match('D');
            return new IntersectNode(new AnyCharNode(), new CompNode(new CharRangeNode('0', '9')));
        } else if(peekLiteral("\\s")) {
            match('\\');
            match('s');
            return new CharSetNode(" \t\n\u000B\f\r");
        } else if(peekLiteral("\\S")) {
            match('\\');
            match('S');
            return new IntersectNode(new AnyCharNode(), new CompNode(new CharSetNode(" \t\n\u000B\f\r")));
        } else if(peekLiteral("\\w")) {
            match('\\');
            match('w');
            
            List<Node> children = new ArrayList<Node>();
            children.add(new CharRangeNode('0', '9'));
            children.add(new CharNode('_'));
            children.add(new CharRangeNode('a', 'z'));
            children.add(new CharRangeNode('A', 'Z'));
            
            return new UnionNode(children);
        } else if(peekLiteral("\\W")) {
            match('\\');
            match('W');

            List<Node> children = new ArrayList<Node>();
            children.add(new CharRangeNode('0', '9'));
            children.add(new CharNode('_'));
            children.add(new CharRangeNode('a', 'z'));
            children.add(new CharRangeNode('A', 'Z'));
            
            return new IntersectNode(new AnyCharNode(), new CompNode(new UnionNode(children)));
        } else {
        	return null;
        }
	}

	
    final Node parseSimpleExp() throws IllegalArgumentException {
        if(match('.'))
            return new AnyCharNode();
        else if(match('^'))
        	return new CaretNode();
        else if(match('$'))
        	return new DollarNode();
        else if(peekLiteral("\\Q")) {
            match('\\');
            match('Q');
            return new StringNode(consumeUntilStr("\\E"));
        } else if(match('(')) {
            if(match('?') && !match(':')) {
                if(match('=')) {
                	Node e = new PosLookAheadNode(parseUnionExp());
                    if(!match(')'))
                    	throw new IllegalArgumentException("expected ')' at position " + pos);
                    
                    return e;
                } else if(match('!')) {
                	Node e = new NegLookAheadNode(parseUnionExp());
                    if(!match(')'))
                    	throw new IllegalArgumentException("expected ')' at position " + pos);
                    
                    return e;
                } else if(match('<')) {
                    if(match('='))
                        return new PosLookBehindNode(consumeUntilAny(")"));
                    else if(match('!'))
                        return new NegLookBehindNode(consumeUntilAny(")"));
                    else 
                    	throw new IllegalArgumentException("expected '=' or '!' after '(?<' at position " + pos);
                } else 
                	throw new IllegalArgumentException("expected ':', '=', '!' or '<' after '(?' at position " + pos);
            } else if(match(')')) {
                return new StringNode("");
            } else {
            	Node e = parseUnionExp();
                if(!match(')'))
                	throw new IllegalArgumentException("expected ')' at position " + pos);
                
                return e;
            }
        } else {
            return new CharNode(parseCharExp());
        }
    }

    final char parseCharExp() throws IllegalArgumentException {
        if(match('\\')) {
        	char fch;
            if(match('0')){ // octal number
            	char ch;
            	if(!more())
                    throw new IllegalArgumentException("expected sequence \\0n, \\0nn or \\0mnn (where m in [0-3] and n in [0-7]) at position " + pos);
            	
                ch = (fch = next());
                if(ch >= '0' && ch <= '7') {
                    int n = ch - '0';
                    if(!more()){ // up to 1 octal digits
                        return (char) n;
                    }
                
                    else {
                        ch = peek();
                        if(ch >= '0' && ch <= '7') {
                            n = n * 8 + (ch - '0');
                            next();
                            if(more() && fch >= '0' && fch <= '3') { // up to 3 octal digits
                                ch = peek();
                                if(ch >= '0' && ch <= '7') {
                                    n = n * 8 + (ch - '0');
                                    next();
                                    return (char) n;
                                }
                                
                                else 
                                    return (char) n;
                            } 
                            
                            else // up to 2 octal digits
                                return (char) n;
                        }
                        
                        else // up to 1 octal digit
                            return (char) n;
                    }
                }
                
                else
                    throw new IllegalArgumentException("expected sequence \\0n, \\0nn or \\0mnn (where m in [0-3] and n in [0-7]) at position " + pos);
            } else if(match('x')) { // hexidecimal 2A
            	char[] ch = new char[2];
                for(int i = 0; i < ch.length; i++) {
                    ch[i] = Character.toLowerCase(next());
                    if((ch[i] < '0' || ch[i] > '9') && (ch[i] < 'a' || ch[i] > 'f'))
                    	throw new IllegalArgumentException("expected 2 characters in set [0-9a-fA-F] after \\x sequence at position " + pos);
                }
                
                return (char) Integer.parseInt(String.valueOf(ch), 16);
            } else if(match('u')) { // Unicode: 4 hexadecimal digits
            	char[] ch = new char[4];
            	for(int i = 0; i < ch.length; i++) {
                    ch[i] = Character.toLowerCase(next());
                    if((ch[i] < '0' || ch[i] > '9') && (ch[i] < 'a' || ch[i] > 'f'))
                    	throw new IllegalArgumentException("expected 4 characters in set [0-9a-fA-F] after \\u sequence at position " + pos);
            	}
            	
                return (char) Integer.parseInt(String.valueOf(ch), 16);
            } else if(match('c')) { // Control: \@ (@=0x40) \A (A=0x41) ... \_ (_=0x5f)
            	char x = next();
            	if(x >= '@' && x <= '_')
            		return (char) (x - '@');
            	else
            		throw new IllegalArgumentException("expected character in set [@-_] after \\c sequence at position " + pos);
            } else if(match('t')) 
            	return '\t';
            else if(match('n')) 
                return '\n';
            else if(match('r')) 
                return '\r';
            else if(match('f')) 
                return '\f';
            else if(match('a')) 
                return '\u0007';
            else if(match('e')) 
                return '\u001B';
            else 
                return next();
        } else 
            return next();
    }

    
    final String consumeUntilStr(String literal) {
        int start = pos;
        
        while(more() && !peekLiteral(literal))
            next();
        
        for(int i = 0; i < literal.length(); i++) {
        	char ch = literal.charAt(i);
        	if(!match(ch))
        		throw new IllegalArgumentException("expected '" + literal + "' at position " + pos);
        }

        return input.substring(start, pos - literal.length());
    }
    
    final String consumeUntilAny(String charset) {
        int start = pos;
        
        while(more() && !peekAny(charset))
            next();

        if(!match(charset.charAt(0)))
    		throw new IllegalArgumentException("expected '" + charset.charAt(0) + "' at position " + pos);

        return input.substring(start, pos - 1);
    }
    
    private final boolean peekAny(String s) {
        return more() && s.indexOf(input.charAt(pos)) != -1;
    }

    private final boolean peekLiteral(String s) {
    	return more() && input.startsWith(s, pos);
    }
    
    private final boolean match(char c) {
    	if (pos >= input.length()) {
    		return false;
    	}
    	
        if(input.charAt(pos) == c){
            pos++;
            return true;
        }
        
        return false;
    }
    
    private final char peek() {
    	return input.charAt(pos);
    }
    
    private final boolean more() {
    	return pos < input.length();
    }

    private final char next() throws IllegalArgumentException {
        if(!more())
            throw new IllegalArgumentException("unexpected end-of-string");
    	
        return input.charAt(pos++);
    }

    private final boolean check(int flag) {
    	return (flags & flag) != 0;
    }
	
}
