// Replacement for the toolkit's JEP variant: hands on to JEP 2.24's parser (org.nfunk.jep.JEP) for each
// statement and evaluates the parsed trees itself, so that the functions' exceptions reach the caller.
package beldetia.nfunk.jep;

import beldetia.nfunk.jep.function.PostfixMathCommandI;

import org.nfunk.jep.ASTConstant;
import org.nfunk.jep.ASTFunNode;
import org.nfunk.jep.ASTVarNode;
import org.nfunk.jep.Node;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Expression parser and evaluator: statements separated by ';', each an expression
 * or an assignment {@code name = expression}.
 */
public class JEP {

    /** A statement start that assigns: a name, then '=' but not '=='. */
    private static final Pattern ASSIGNMENT = Pattern.compile("\\s*([A-Za-z_]\\w*)\\s*=(?!=)(.*)", Pattern.DOTALL);

    /** JEP 2.24's parser, reaching its protected tables. */
    private static class Inner extends org.nfunk.jep.JEP {

        /** Parses one expression with the given symbol table; throws JEP's error message. */
        Node parse(String expression, SymbolTable table) throws ParseException {
            symTab = table;
            parseExpression(expression);
            if (hasError()) {
                throw new ParseException(getErrorInfo().trim());
            }
            return getTopNode();
        }

        PostfixMathCommandI function(String name) {
            return (PostfixMathCommandI) funTab.get(name);
        }
    }

    /** The symbols; parsing and evaluation use the current one. */
    protected SymbolTable symTab = new SymbolTable();

    private final Inner parser = new Inner();
    /** A parsed statement: the name it assigns (or null) and its tree. */
    private record Statement(String name, Node tree) {
    }

    private final List<Statement> statements = new ArrayList<Statement>();

    public void setAllowUndeclared(boolean value) {
        parser.setAllowUndeclared(value);
    }

    /** Prints the parsed tree of each statement when set. */
    public void setTraverse(boolean value) {
        parser.setTraverse(value);
    }

    public void addFunction(String name, PostfixMathCommandI function) throws ParseException {
        parser.addFunction(name, function);
    }

    /** Returns the function registered under name, or null. */
    public PostfixMathCommandI getFunction(String name) {
        return parser.function(name);
    }

    public void addVariableAsObject(String name, Object value) {
        symTab.put(name, value);
    }

    public SymbolTable getSymbolTable() {
        return symTab;
    }

    /** Parses the statements of the text, separated by ';' outside string literals. */
    public void parseExpression(String text) throws ParseException {
        statements.clear();
        boolean quoted = false;
        int start = 0;
        for (int i = 0; i <= text.length(); i++) {
            char c = i < text.length() ? text.charAt(i) : ';';
            if (quoted && c == '\\') {
                i++;
            } else if (c == '"') {
                quoted = !quoted;
            } else if (c == ';' && !quoted) {
                parseStatement(text.substring(start, i));
                start = i + 1;
            }
        }
    }

    private void parseStatement(String statement) throws ParseException {
        if (statement.trim().isEmpty()) {
            return;
        }
        String name = null;
        Matcher m = ASSIGNMENT.matcher(statement);
        if (m.matches()) {
            name = m.group(1);
            statement = m.group(2);
        }
        Node node = parser.parse(statement, symTab);
        ownFunctions(node);
        statements.add(new Statement(name, node));
    }

    /** Gives each occurrence of a function its own instance. */
    private static void ownFunctions(Node node) {
        if (node instanceof ASTFunNode) {
            ASTFunNode f = (ASTFunNode) node;
            if (f.getPFMC() instanceof PostfixMathCommandI) {
                f.setFunction(f.getName(), ((PostfixMathCommandI) f.getPFMC()).getFunction());
            }
        }
        for (int i = 0; i < node.jjtGetNumChildren(); i++) {
            ownFunctions(node.jjtGetChild(i));
        }
    }

    /** Evaluates the statements in order and returns the value of the last one. */
    public Object getValueAsObject() throws ParseException {
        Object value = null;
        for (Statement statement : statements) {
            Stack<Object> stack = new Stack<Object>();
            evaluate(statement.tree(), stack);
            value = stack.pop();
            if (statement.name() != null) {
                symTab.put(statement.name(), value);
            }
        }
        return value;
    }

    private void evaluate(Node node, Stack<Object> stack) throws ParseException {
        if (node instanceof ASTConstant) {
            stack.push(((ASTConstant) node).getValue());
        } else if (node instanceof ASTVarNode) {
            stack.push(symTab.get(((ASTVarNode) node).getName()));
        } else {
            ASTFunNode f = (ASTFunNode) node;
            int n = f.jjtGetNumChildren();
            for (int i = 0; i < n; i++) {
                evaluate(f.jjtGetChild(i), stack);
            }
            org.nfunk.jep.function.PostfixMathCommandI function = f.getPFMC();
            if (function.getNumberOfParameters() == -1) {
                function.setCurNumberOfParameters(n);
            }
            try {
                function.run(stack);
            } catch (ParseException e) {
                throw e;
            } catch (org.nfunk.jep.ParseException e) {
                throw new ParseException(e.getMessage(), e);
            }
            if (stack.peek() instanceof ParseException) {
                throw (ParseException) stack.peek();
            }
        }
    }

    /** Returns the value as a double: a Number's value, a Boolean as 1 or 0, null as NaN. */
    public double getValue() throws ParseException {
        Object value = getValueAsObject();
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        } else if (value instanceof Boolean) {
            return ((Boolean) value) ? 1 : 0;
        } else if (value == null) {
            return Double.NaN;
        }
        throw new ParseException("Result is not a number: " + value);
    }
}
