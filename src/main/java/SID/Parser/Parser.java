package SID.Parser;

import SID.Meta.JavaAttributeInfo;
import SID.Meta.JavaClassInfo;
import SID.Meta.JavaImport;
import SID.Meta.JavaMethodInfo;
import SID.Meta.Parameter;
import SID.Meta.modifierPool;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Parser for Java 1.1 sources over the Scanner. It collects one JavaClassInfo per class and
 * interface (nested ones included) in parsedClasses; method bodies and initialiser blocks are
 * skipped by matching their braces. Syntax errors go to Scanner.err, and parsing goes on with the
 * next declaration.
 */
public class Parser {
	static final int minErrDist = 2; // tokens between two reported errors

	// token numbers, as listed in ErrorStream
	static final int _EOF = 0, _ident = 1, _integer = 2, _float = 3, _char = 4, _string = 5,
			_package = 6, _semicolon = 7, _import = 8, _dot = 9, _times = 10, _public = 11,
			_volatile = 20, _class = 21, _extends = 22, _implements = 23, _comma = 24,
			_lbrace = 25, _rbrace = 26, _interface = 27, _lbrack = 28, _rbrack = 29, _void = 30,
			_lpar = 31, _rpar = 32, _throws = 33, _assign = 34, _boolean = 35, _double = 42,
			_question = 43, _colon = 44, _oror = 45, _instanceof = 56, _plus = 60, _minus = 61,
			_inc = 64, _dec = 65, _tilde = 66, _not = 67, _true = 68, _null = 70, _this = 71,
			_super = 72, _new = 73, _timesassign = 74, _orassign = 84;

	/** The classes and interfaces found by the last Parse(), in source order. */
	public static Vector parsedClasses;

	static Token t; // last recognized token
	static Token la; // lookahead token
	static int errDist = minErrDist; // tokens read since the last error

	private static String packageName; // "" in the default package
	private static Vector imports; // JavaImport entries of the file
	private static final modifierPool mods = modifierPool.javaMods();

	/** Thrown after a syntax error has been reported; caught where the next declaration starts. */
	private static class SyntaxError extends RuntimeException {
	}

	private static void Get() {
		t = la;
		la = Scanner.Scan();
		errDist++;
	}

	private static void Error(int n) {
		// an error close behind the last one is a consequence of it and is not reported
		if (errDist >= minErrDist)
			Scanner.err.ParsErr(n, la.line, la.col);
		errDist = 0;
		throw new SyntaxError();
	}

	private static void Expect(int n) {
		if (la.kind == n)
			Get();
		else
			Error(n);
	}

	private static boolean isModifier(int kind) {
		return kind >= _public && kind <= _volatile;
	}

	private static boolean isPrimitive(int kind) {
		return kind >= _boolean && kind <= _double;
	}

	// tokens that can start an expression
	private static boolean startsExpr(int kind) {
		return kind >= _ident && kind <= _string || kind == _lpar || kind == _void
				|| isPrimitive(kind) || kind == _plus || kind == _minus
				|| kind >= _inc && kind <= _new;
	}

	// binary operators; instanceof is handled apart
	private static boolean isBinaryOp(int kind) {
		return kind == _times || kind >= _oror && kind <= 63 && kind != _instanceof;
	}

	/**
	 * Skips tokens after a syntax error up to the start of the next declaration: a ';' is
	 * consumed, a block is skipped whole, and a '}' or a modifier, class or interface is left for
	 * the caller.
	 */
	private static void Sync() {
		for (;;) {
			if (la.kind == _EOF || la.kind == _rbrace || la.kind == _class
					|| la.kind == _interface || isModifier(la.kind))
				return;
			if (la.kind == _semicolon) {
				Get();
				return;
			}
			if (la.kind == _lbrace) {
				try {
					Block();
				} catch (SyntaxError e) {
				}
				return;
			}
			Get();
		}
	}

	// Block = "{" { any token | Block } "}".  Only the braces are matched.
	private static void Block() {
		Expect(_lbrace);
		int level = 1;
		while (level > 0) {
			if (la.kind == _EOF)
				Error(_rbrace);
			if (la.kind == _lbrace)
				level++;
			else if (la.kind == _rbrace)
				level--;
			Get();
		}
	}

	// QualIdent = ident { "." ident }.
	private static String QualIdent() {
		Expect(_ident);
		StringBuffer name = new StringBuffer(t.val);
		while (la.kind == _dot) {
			Get();
			Expect(_ident);
			name.append('.').append(t.val);
		}
		return name.toString();
	}

	// Dims = { "[" "]" }.  Returns the number of pairs.
	private static int Dims() {
		int dims = 0;
		while (la.kind == _lbrack) {
			Get();
			Expect(_rbrack);
			dims++;
		}
		return dims;
	}

	private static String brackets(String type, int dims) {
		for (int i = 0; i < dims; i++)
			type += "[]";
		return type;
	}

	// J = [ "package" QualIdent ";" ] { "import" ImportName ";" } { ClassDecl | ";" } EOF.
	private static void J() {
		if (la.kind == _package) {
			try {
				Get();
				packageName = QualIdent();
				Expect(_semicolon);
			} catch (SyntaxError e) {
				Sync();
			}
		}
		while (la.kind == _import) {
			try {
				Get();
				Expect(_ident);
				StringBuffer name = new StringBuffer(t.val);
				boolean simpleType = true;
				while (la.kind == _dot) {
					Get();
					if (la.kind == _ident) {
						Get();
						name.append('.').append(t.val);
					} else if (la.kind == _times) {
						Get();
						simpleType = false;
						break;
					} else
						Error(99);
				}
				Expect(_semicolon);
				// JavaImport.simpleType: true for one type, false for a package
				imports.addElement(new JavaImport(name.toString(), simpleType));
			} catch (SyntaxError e) {
				Sync();
			}
		}
		while (la.kind != _EOF) {
			try {
				if (la.kind == _semicolon)
					Get();
				else if (la.kind == _class || la.kind == _interface || isModifier(la.kind))
					ClassDecl(null, Modifiers());
				else
					Error(98);
			} catch (SyntaxError e) {
				if (la.kind == _rbrace)
					Get();
				Sync();
			}
		}
	}

	// Modifiers = { "public" | ... | "volatile" }.  Returns the modifierPool codes.
	private static Vector Modifiers() {
		Vector codes = new Vector(3);
		while (isModifier(la.kind)) {
			Get();
			codes.addElement(new Integer(mods.mapMod(t.val)));
		}
		return codes;
	}

	/**
	 * ClassDecl = ( "class" ident [ "extends" QualIdent ] [ "implements" QualIdent { ","
	 * QualIdent } ] | "interface" ident [ "extends" QualIdent { "," QualIdent } ] ) ClassBody.
	 * The modifiers are read by the caller; outer is the enclosing class or null.
	 */
	private static void ClassDecl(JavaClassInfo outer, Vector modifiers) {
		boolean isInterface = la.kind == _interface;
		if (la.kind == _class || la.kind == _interface)
			Get();
		else
			Error(97);
		Expect(_ident);

		JavaClassInfo ci = new JavaClassInfo();
		if (outer != null)
			ci.name = outer.name + "." + t.val;
		else if (packageName.length() > 0)
			ci.name = packageName + "." + t.val;
		else
			ci.name = t.val;
		ci.position = t.line;
		ci.valid = true;
		for (Enumeration e = modifiers.elements(); e.hasMoreElements();)
			ci.setModifier(((Integer) e.nextElement()).intValue());
		for (Enumeration e = imports.elements(); e.hasMoreElements();)
			ci.addImport((JavaImport) e.nextElement());
		// classes of the own package are known without an import
		if (packageName.length() > 0)
			ci.addImport(packageName, false);
		parsedClasses.addElement(ci);

		if (la.kind == _extends) {
			Get();
			ci.superName = QualIdent();
			// an interface may extend several interfaces; the first one is kept
			while (isInterface && la.kind == _comma) {
				Get();
				QualIdent();
			}
		}
		if (!isInterface && la.kind == _implements) {
			Get();
			QualIdent();
			while (la.kind == _comma) {
				Get();
				QualIdent();
			}
		}
		ClassBody(ci);
	}

	// ClassBody = "{" { Decl } "}".  A failed declaration is skipped.
	private static void ClassBody(JavaClassInfo ci) {
		Expect(_lbrace);
		while (la.kind != _rbrace && la.kind != _EOF) {
			try {
				Decl(ci);
			} catch (SyntaxError e) {
				Sync();
			}
		}
		Expect(_rbrace);
	}

	/**
	 * Decl = ";" | Modifiers ( Block | ClassDecl | "void" ident MethodRest | Type ident (
	 * MethodRest | FieldRest ) | ident MethodRest ).  The last form is a constructor.
	 */
	private static void Decl(JavaClassInfo ci) {
		if (la.kind == _semicolon) {
			Get();
			return;
		}
		Vector modifiers = Modifiers();
		if (la.kind == _lbrace) { // initialiser
			Block();
		} else if (la.kind == _class || la.kind == _interface) {
			ClassDecl(ci, modifiers);
		} else if (la.kind == _void) {
			Get();
			Expect(_ident);
			MethodRest(ci, modifiers, t, "void");
		} else if (isPrimitive(la.kind) || la.kind == _ident) {
			boolean primitive = isPrimitive(la.kind);
			String type = primitive ? PrimitiveType() : QualIdent();
			if (!primitive && la.kind == _lpar) { // constructor
				MethodRest(ci, modifiers, t, "");
				return;
			}
			int dims = Dims();
			Expect(_ident);
			if (la.kind == _lpar)
				MethodRest(ci, modifiers, t, brackets(type, dims));
			else if (la.kind == _lbrack || la.kind == _assign || la.kind == _comma
					|| la.kind == _semicolon)
				FieldRest(ci, modifiers, t, type, dims);
			else
				Error(96);
		} else
			Error(95);
	}

	private static void addField(JavaClassInfo ci, Vector modifiers, Token name, String type,
			int dims) {
		JavaAttributeInfo ai = new JavaAttributeInfo(name.val, type);
		ai.arraydim = (short) dims;
		ai.position = name.line;
		for (Enumeration e = modifiers.elements(); e.hasMoreElements();)
			ai.setModifier(((Integer) e.nextElement()).intValue());
		ci.addAttribute(ai);
	}

	/**
	 * FieldRest = Dims [ "=" VarInitializer ] { "," ident Dims [ "=" VarInitializer ] } ";".
	 * The first name has been read; each name becomes one attribute.
	 */
	private static void FieldRest(JavaClassInfo ci, Vector modifiers, Token name, String type,
			int dims) {
		for (;;) {
			addField(ci, modifiers, name, type, dims + Dims());
			if (la.kind == _assign) {
				Get();
				VarInitializer();
			}
			if (la.kind != _comma)
				break;
			Get();
			Expect(_ident);
			name = t;
		}
		Expect(_semicolon);
	}

	/**
	 * MethodRest = "(" [ FormalParam { "," FormalParam } ] ")" Dims [ "throws" QualIdent { ","
	 * QualIdent } ] ( Block | ";" ).  FormalParam = [ "final" ] Type ident Dims.
	 */
	private static void MethodRest(JavaClassInfo ci, Vector modifiers, Token name, String type) {
		Vector params = new Vector(3);
		Expect(_lpar);
		if (la.kind != _rpar) {
			for (;;) {
				if (la.kind == 16) // final
					Get();
				String ptype = Type();
				int pdims = Dims();
				Expect(_ident);
				Parameter p = new Parameter(t.val, ptype);
				p.arraydim = (short) (pdims + Dims());
				params.addElement(p);
				if (la.kind != _comma)
					break;
				Get();
			}
		}
		Expect(_rpar);
		type = brackets(type, Dims());

		JavaMethodInfo mi = new JavaMethodInfo(name.val, type);
		mi.position = name.line;
		for (Enumeration e = modifiers.elements(); e.hasMoreElements();)
			mi.setModifier(((Integer) e.nextElement()).intValue());
		for (Enumeration e = params.elements(); e.hasMoreElements();)
			mi.addParameter((Parameter) e.nextElement());
		ci.addMethod(mi);

		if (la.kind == _throws) {
			Get();
			QualIdent();
			while (la.kind == _comma) {
				Get();
				QualIdent();
			}
		}
		if (la.kind == _lbrace)
			Block();
		else if (la.kind == _semicolon)
			Get();
		else
			Error(93);
	}

	// PrimitiveType = "boolean" | "byte" | "short" | "int" | "long" | "char" | "float" | "double".
	private static String PrimitiveType() {
		if (!isPrimitive(la.kind))
			Error(94);
		Get();
		return t.val;
	}

	// Type = PrimitiveType | QualIdent.  The dimensions are read by the caller.
	private static String Type() {
		if (isPrimitive(la.kind))
			return PrimitiveType();
		else if (la.kind == _ident)
			return QualIdent();
		Error(92);
		return null;
	}

	// VarInitializer = "{" [ VarInitializer { "," VarInitializer } ] [ "," ] "}" | Expression.
	private static void VarInitializer() {
		if (la.kind == _lbrace)
			ArrayInitializer();
		else if (startsExpr(la.kind))
			Expression();
		else
			Error(91);
	}

	private static void ArrayInitializer() {
		Expect(_lbrace);
		while (la.kind != _rbrace) {
			VarInitializer();
			if (la.kind != _comma)
				break;
			Get();
		}
		Expect(_rbrace);
	}

	// Expression = CondExpr [ AssignOp Expression ].
	private static void Expression() {
		CondExpr();
		if (la.kind == _assign || la.kind >= _timesassign && la.kind <= _orassign) {
			AssignOp();
			Expression();
		}
	}

	// AssignOp = "=" | "*=" | "/=" | "%=" | "+=" | "-=" | "<<=" | ">>=" | ">>>=" | "&=" | "^=" | "|=".
	private static void AssignOp() {
		if (la.kind == _assign || la.kind >= _timesassign && la.kind <= _orassign)
			Get();
		else
			Error(90);
	}

	// CondExpr = BinaryExpr [ "?" Expression ":" CondExpr ].
	private static void CondExpr() {
		BinaryExpr();
		if (la.kind == _question) {
			Get();
			Expression();
			Expect(_colon);
			CondExpr();
		}
	}

	// BinaryExpr = UnaryExpr { BinaryOp UnaryExpr | "instanceof" Type Dims }.
	private static void BinaryExpr() {
		UnaryExpr();
		for (;;) {
			if (isBinaryOp(la.kind)) {
				Get();
				UnaryExpr();
			} else if (la.kind == _instanceof) {
				Get();
				Type();
				Dims();
			} else
				return;
		}
	}

	// UnaryExpr = ( "+" | "-" | "++" | "--" ) UnaryExpr | UnaryExpr0.
	private static void UnaryExpr() {
		if (la.kind == _plus || la.kind == _minus || la.kind == _inc || la.kind == _dec) {
			Get();
			UnaryExpr();
		} else
			UnaryExpr0();
	}

	/**
	 * UnaryExpr0 = ( "~" | "!" ) UnaryExpr | "(" ( PrimitiveType Dims ")" UnaryExpr | Expression
	 * ")" ( UnaryExpr0 | Selectors ) ) | Primary Selectors.  After a parenthesised expression an
	 * operand that cannot follow a value makes it a cast.
	 */
	private static void UnaryExpr0() {
		if (la.kind == _tilde || la.kind == _not) {
			Get();
			UnaryExpr();
		} else if (la.kind == _lpar) {
			Get();
			if (isPrimitive(la.kind)) {
				PrimitiveType();
				Dims();
				Expect(_rpar);
				UnaryExpr();
			} else {
				Expression();
				Expect(_rpar);
				if (la.kind >= _ident && la.kind <= _string || la.kind >= _true && la.kind <= _new
						|| la.kind == _lpar || la.kind == _tilde || la.kind == _not)
					UnaryExpr0();
				else
					Selectors();
			}
		} else if (startsExpr(la.kind)) {
			Primary();
			Selectors();
		} else
			Error(89);
	}

	/**
	 * Primary = literal | "this" [ Arguments ] | "super" ( "." ident | Arguments ) | "new"
	 * Creator | ident [ Arguments ] | ( PrimitiveType | "void" ) Dims "." "class".
	 */
	private static void Primary() {
		if (la.kind >= _integer && la.kind <= _string || la.kind >= _true && la.kind <= _null) {
			Get();
		} else if (la.kind == _this) {
			Get();
			if (la.kind == _lpar)
				Arguments();
		} else if (la.kind == _super) {
			Get();
			if (la.kind == _lpar)
				Arguments();
			else if (la.kind == _dot) {
				Get();
				Expect(_ident);
			} else
				Error(86);
		} else if (la.kind == _new) {
			Get();
			Creator();
		} else if (la.kind == _ident) {
			Get();
			if (la.kind == _lpar)
				Arguments();
		} else if (isPrimitive(la.kind) || la.kind == _void) {
			Get();
			Dims();
			Expect(_dot);
			Expect(_class);
		} else
			Error(86);
	}

	/**
	 * Selectors = { "." ( ident [ Arguments ] | "this" | "class" | "new" Creator ) | "[" [
	 * Expression ] "]" } { "++" | "--" }.  An empty pair of brackets belongs to a type, as in a
	 * cast or in "String[].class".
	 */
	private static void Selectors() {
		for (;;) {
			if (la.kind == _dot) {
				Get();
				if (la.kind == _ident) {
					Get();
					if (la.kind == _lpar)
						Arguments();
				} else if (la.kind == _this || la.kind == _class)
					Get();
				else if (la.kind == _new) {
					Get();
					Creator();
				} else
					Error(87);
			} else if (la.kind == _lbrack) {
				Get();
				if (la.kind != _rbrack)
					Expression();
				Expect(_rbrack);
			} else
				break;
		}
		while (la.kind == _inc || la.kind == _dec)
			Get();
	}

	// Arguments = "(" [ Expression { "," Expression } ] ")".
	private static void Arguments() {
		Expect(_lpar);
		if (la.kind != _rpar) {
			Expression();
			while (la.kind == _comma) {
				Get();
				Expression();
			}
		}
		Expect(_rpar);
	}

	/**
	 * Creator = ( PrimitiveType | QualIdent ) ( Arguments [ Block ] | "[" [ Expression ] "]" {
	 * "[" [ Expression ] "]" } [ ArrayInitializer ] ).  The body of an anonymous class is skipped.
	 */
	private static void Creator() {
		boolean primitive = isPrimitive(la.kind);
		Type();
		if (!primitive && la.kind == _lpar) {
			Arguments();
			if (la.kind == _lbrace)
				Block();
		} else if (la.kind == _lbrack) {
			while (la.kind == _lbrack) {
				Get();
				if (la.kind != _rbrack)
					Expression();
				Expect(_rbrack);
			}
			if (la.kind == _lbrace)
				ArrayInitializer();
		} else
			Error(88);
	}

	/**
	 * Parses the input the Scanner was initialised with and adds its classes to parsedClasses.
	 */
	public static void Parse() {
		if (parsedClasses == null)
			parsedClasses = new Vector(2);
		packageName = "";
		imports = new Vector(4);
		errDist = minErrDist;
		la = new Token();
		la.val = "";
		Get();
		J();
	}
}
