/*
 * Turns an Automaton into JVM bytecode with ASM: a public final subclass of JittedRegExp whose
 * match(String) runs the automaton without interpreting tables. fsaToByteCode renumbers states
 * breadth-first and emits a constructor. It then emits a match method that steps every live state
 * per character through a tableswitch, keeping current and next state lists in two short arrays
 * that swap after each character. After the input ends, the first live state that is an accept
 * state returns its Integer accept data, 0 when it has none; otherwise match returns -1.
 * jitAutomaton gives each class a serial id, defines it in a fresh loader and instantiates it.
 */
package com.cyrarex.lz.recollection.utils;

import com.cyrarex.lz.automaton.Automaton;
import com.cyrarex.lz.automaton.State;
import com.cyrarex.lz.automaton.Transition;
import com.cyrarex.lz.recollection.JavaRegExp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/**
 * Compiles an Automaton into a generated JittedRegExp subclass whose match() method
 * executes the automaton directly as bytecode.
 */
public final class JitTool implements Opcodes {
	
	/**
	 * The slash form is the internal name ASM writes into the class; the dot form below is the
	 * binary name passed to defineClass, and both must name the same class.
	 */
	private static final String AUTOGEN_CLASS_REAL_PREFIX = "com/cyrarex/lz/autogen/ReStub_";
	private static final String AUTOGEN_CLASS_PREFIX = "com.cyrarex.lz.autogen.ReStub_";
	
	/**
	 * incrementAndGet gives each generated class a distinct name even under concurrent calls; the
	 * first is ReStub_1.
	 */
	private final static AtomicInteger jitSerial = new AtomicInteger(); 
	
	private final static String getJitClassName(int id, boolean real) {
		if(real)
			return String.format(AUTOGEN_CLASS_REAL_PREFIX + "%d", id);
		else
			return String.format(AUTOGEN_CLASS_PREFIX + "%d", id);
	}
	
	/**
	 * Each value indexes the shortOps and normOps arrays in methodCompConstJump, so those array
	 * orders must follow this enum.
	 */
	private enum CompOp {
		OP_EQ(0), OP_GE(1), OP_GT(2), OP_LE(3), OP_LT(4), OP_NE(5);
		
		private final int value; 
		
		CompOp(int val) {
			this.value = val;
		}
		
		public final int getVal() {
			return value;
		}
	}
	
	/**
	 * A custom class loader which exposes the defineClass method.
	 */
	private final static class JitClassLoader extends ClassLoader {
		/**
		 * jitAutomaton makes a new loader per call, so each generated class lives in its own
		 * loader.
		 */
		public Class<?> defineClass(String name, byte[] b) {
			return defineClass(name, b, 0, b.length);
		}
		
	}
	
	/**
	 * The fast way to push an integer val to stack
	 */
	private final static void methodPushVarInt(MethodVisitor mv, int val) {
		// Index val + 1 maps -1 to ICONST_M1. Values in byte range use BIPUSH, values in short
		// range use SIPUSH (200 uses SIPUSH), and anything else uses an LDC constant.
		int[] ops = {ICONST_M1, ICONST_0, ICONST_1, ICONST_2, ICONST_3, ICONST_4, ICONST_5};
		if (val >= -1 && val <= 5) {
			mv.visitInsn(ops[val+1]);
		} else if (val >= -128 && val <= 127) {
			mv.visitIntInsn(BIPUSH, val);
		} else if (val >= -32768 && val <= 32767) {
			mv.visitIntInsn(SIPUSH, val);
		} else
			mv.visitLdcInsn(val);
	}
	
	private final static void methodCompConstJump(MethodVisitor mv, CompOp compOp, int val, Label target) {
		int[] shortOps = {IFEQ, IFGE, IFGT, IFLE, IFLT, IFNE};
		int[] normOps = {IF_ICMPEQ, IF_ICMPGE, IF_ICMPGT, IF_ICMPLE, IF_ICMPLT, IF_ICMPNE};
		// The IFxx forms compare the stack top with 0 directly; other constants are pushed first.
		// For example, OP_LT with 'a' emits BIPUSH 97 then IF_ICMPLT.
		if (val == 0) {
			mv.visitJumpInsn(shortOps[compOp.getVal()], target);
		} else {
			JitTool.methodPushVarInt(mv, val);
			mv.visitJumpInsn(normOps[compOp.getVal()], target);
		}
	}
	
	/**
	 * Because we are going to translate the FSM to a switch-fashional match() method,
	 * so we have to density the state ids
	 */
	private final static void renumberStates(Automaton atm) {
		// Breadth-first numbering gives the initial state 0, and only reachable states get
		// numbers. The tableswitch over 0..nstates-1 expects these numbers to cover exactly that
		// range.
		int cnt = 0;
		Set<State> accessed = new HashSet<State>();
		List<State> queue = new ArrayList<State>();
		queue.add(atm.getInitialState());
		
		while (queue.size() > 0) {
			// Removing from the front makes the list a FIFO queue; a state may be queued more than
			// once, and the accessed check skips repeats.
			State st = queue.remove(0);
			if (!accessed.contains(st)) {
				st.setNumber(cnt++);
				accessed.add(st);
				Set<Transition> edges = st.getTransitions();
				for (Transition edge : edges) {
					State dest = edge.getDest();
					queue.add(dest);
				}
			}
		}
	}
	
	/**
	 * Use ASM to build a custom ReStub_xxx class with a fast tableSwitch matter for the given automaton
	 * 
	 * @param atm the given automaton
	 * @param classId Class-id
	 */
	public static final byte[] fsaToByteCode(Automaton atm, int classId) {
		int nstates = atm.getNumberOfStates();
		// State ids, list counts and indices are kept in shorts in the generated code, so every id
		// must fit in a short.
		if (nstates > Short.MAX_VALUE) {
			throw new IllegalArgumentException(String.format( 
					"Too many (%d) states in the given FSA, can only handle %d states", 
					nstates, Short.MAX_VALUE));
		}
		
		// Must run before any getNumber call below, since the emitted code uses these numbers.
		renumberStates(atm);
		
		Set<State> states = atm.getStates();
		State initState = atm.getInitialState();
		Set<State> acceptStates = atm.getAcceptStates();
		
		if (acceptStates.size() == 0) {
			throw new IllegalArgumentException("No accept states in the given FSA");
		}
		
		// COMPUTE_FRAMES also makes ASM compute max stack and locals, so the visitMaxs(-1, -1)
		// arguments are ignored.
		ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_FRAMES);
		cw.visit(V1_6, ACC_PUBLIC + ACC_FINAL + ACC_SUPER, JitTool.getJitClassName(classId, true), null, "com/cyrarex/lz/recollection/utils/JittedRegExp", null);

		MethodVisitor mv;
		// Constructor
		mv = cw.visitMethod(ACC_PUBLIC, "<init>", "()V", null, null);
		mv.visitCode();
		mv.visitVarInsn(ALOAD, 0);
		mv.visitMethodInsn(INVOKESPECIAL,
						"com/cyrarex/lz/recollection/utils/JittedRegExp",
						"<init>", "()V");
		mv.visitInsn(RETURN);
		mv.visitMaxs(-1, -1);
		mv.visitEnd();
		
		// Local variable slots for match(): slot 0 is this and slot 1 is the String argument.
		int PARAM_this = 0;
		int PARAM_s = 1;
		int LOCAL_len = 2;
		int LOCAL_sp = 3;
		int LOCAL_ch = 4;
		int LOCAL_state = 5;
		int LOCAL_clist = 6;
		int LOCAL_cnode = 7;
		int LOCAL_nlist = 8;
		int LOCAL_nnode = 9;
		int LOCAL_tmpa = 10;
		int LOCAL_shift = 11;
		int LOCAL_i = 12;
		int LOCAL_added = 13;
		/////////////////////////////////////////////////////////////////////////////////////
		/////////////////////////////////////////////////////////////////////////////////////
		// Hand writing match() method
		mv = cw.visitMethod(ACC_PUBLIC + ACC_FINAL, "match", "(Ljava/lang/String;)I", null, null);
		mv.visitCode();

		// len = s.length()
		mv.visitVarInsn(ALOAD, PARAM_s);
		mv.visitMethodInsn(INVOKEVIRTUAL, "java/lang/String", "length", "()I");
		mv.visitVarInsn(ISTORE, LOCAL_len);
		// LOCAL_sp = 0
		mv.visitInsn(ICONST_0);
		mv.visitVarInsn(ISTORE, LOCAL_sp);
		// LOCAL_ch = len > 0 ? s.charAt(LOCAL_SP++) : 0
		mv.visitVarInsn(ILOAD, LOCAL_len);
		Label LEN_LESS_OR_EQUAL_THAN_0 = new Label();
		mv.visitJumpInsn(IFLE, LEN_LESS_OR_EQUAL_THAN_0);
		mv.visitVarInsn(ALOAD, PARAM_s);
		mv.visitVarInsn(ILOAD, LOCAL_sp);
		mv.visitIincInsn(LOCAL_sp, 1);
		mv.visitMethodInsn(INVOKEVIRTUAL, "java/lang/String", "charAt", "(I)C");
		Label STORE_TO_LOCAL_ch = new Label();
		mv.visitJumpInsn(GOTO, STORE_TO_LOCAL_ch);
		mv.visitLabel(LEN_LESS_OR_EQUAL_THAN_0);
		mv.visitInsn(ICONST_0);
		mv.visitLabel(STORE_TO_LOCAL_ch);
		mv.visitVarInsn(ISTORE, LOCAL_ch);
		// state = initState
		JitTool.methodPushVarInt(mv, initState.getNumber());
		mv.visitVarInsn(ISTORE, LOCAL_state);
		// clist = short[nstates]
		JitTool.methodPushVarInt(mv, nstates);
		mv.visitIntInsn(NEWARRAY, T_SHORT);
		mv.visitVarInsn(ASTORE, LOCAL_clist);
		// cnode = 0
		mv.visitInsn(ICONST_0);
		mv.visitVarInsn(ISTORE, LOCAL_cnode);
		// nlist = short[nstates]
		JitTool.methodPushVarInt(mv, nstates);
		mv.visitIntInsn(NEWARRAY, T_SHORT);
		mv.visitVarInsn(ASTORE, LOCAL_nlist);
		// nnode = 0
		mv.visitInsn(ICONST_0);
		mv.visitVarInsn(ISTORE, LOCAL_nnode);
		// shift = 0
		mv.visitInsn(ICONST_0);
		mv.visitVarInsn(ISTORE, LOCAL_shift);
		// added = int[nstates]: added[st] == sp once st is in nlist for the char at sp - 1
		JitTool.methodPushVarInt(mv, nstates);
		mv.visitIntInsn(NEWARRAY, T_INT);
		mv.visitVarInsn(ASTORE, LOCAL_added);
		// if (len <= 0) skip the state machine loop
		mv.visitVarInsn(ILOAD, LOCAL_len);
		Label INPUT_IS_ALL_CONSUMED = new Label();
		// For empty input, acceptance is decided from state alone.
		mv.visitJumpInsn(IFLE, INPUT_IS_ALL_CONSUMED);
	
			Label LOOP_START = new Label();
			mv.visitLabel(LOOP_START);
			mv.visitVarInsn(ILOAD, LOCAL_state);
	
				Label BREAK_SWITCH = new Label();
				// Create switch segment: TABLESWITCH
				Label[] STATE_LABELS = new Label[nstates];
				for (int i = 0; i < nstates; i++) {
					STATE_LABELS[i] = new Label();
				}
				// Switch Statement
				mv.visitTableSwitchInsn(0, nstates - 1, BREAK_SWITCH, STATE_LABELS);
				
					for (State st : states) {
						int stateNum = st.getNumber();
						
						mv.visitLabel(STATE_LABELS[stateNum]);
						
						// Every edge checks both its bounds, since a char that failed or took the
						// previous edge comes to this one too. A bound of 0 or 0xffff needs no
						// check, since every char satisfies it.
						List<Transition> edges = st.getSortedTransitions(false);
						int size = edges.size();
						// Edge states
						for (int i = 0; i < size; i++) {
							Transition edge = edges.get(i);
							char tmin = edge.getMin();
							char tmax = edge.getMax();
							int destStateNum = edge.getDest().getNumber();
							Label branchTarget = null;
							
							Label NEXT_IF_COND = new Label();
							if (i < size - 1) {
								branchTarget = NEXT_IF_COND; 
							} else {
								branchTarget = BREAK_SWITCH;
							}
							
							// A single char needs one inequality test. The range 'a'..'z' emits
							// "ch < 97 skip" and "ch > 122 skip".
							if (tmin == tmax) {
								mv.visitVarInsn(ILOAD, LOCAL_ch);
								JitTool.methodCompConstJump(mv, CompOp.OP_NE, tmin, branchTarget);
							} else {
								if (tmin != 0) {
									mv.visitVarInsn(ILOAD, LOCAL_ch);
									JitTool.methodCompConstJump(mv, CompOp.OP_LT, tmin, branchTarget);
								}
								if (tmax != Character.MAX_VALUE) {
									mv.visitVarInsn(ILOAD, LOCAL_ch);
									JitTool.methodCompConstJump(mv, CompOp.OP_GT, tmax, branchTarget);
								}
							}
							
							// if (added[destState] != sp) {added[destState] = sp; nlist[nnode++] = destState}:
							// each state stands in nlist once per step
							mv.visitVarInsn(ALOAD, LOCAL_added);
							JitTool.methodPushVarInt(mv, destStateNum);
							mv.visitInsn(IALOAD);
							mv.visitVarInsn(ILOAD, LOCAL_sp);
							mv.visitJumpInsn(IF_ICMPEQ, NEXT_IF_COND);
							mv.visitVarInsn(ALOAD, LOCAL_added);
							JitTool.methodPushVarInt(mv, destStateNum);
							mv.visitVarInsn(ILOAD, LOCAL_sp);
							mv.visitInsn(IASTORE);
							// Transition: nlist[nnode++] = destState
							mv.visitVarInsn(ALOAD, LOCAL_nlist);
							mv.visitVarInsn(ILOAD, LOCAL_nnode);
							mv.visitInsn(DUP);
							mv.visitInsn(ICONST_1);
							mv.visitInsn(IADD);
							// The count is truncated to a short; it stays below nstates, which is
							// at most Short.MAX_VALUE.
							mv.visitInsn(I2S);
							mv.visitVarInsn(ISTORE, LOCAL_nnode);
							JitTool.methodPushVarInt(mv, destStateNum);
							mv.visitInsn(SASTORE);
							
							mv.visitLabel(NEXT_IF_COND);
						}
					// Closes a state with no edges, or one whose last edge matched, by leaving the
					// switch.
					mv.visitJumpInsn(GOTO, BREAK_SWITCH);	// Just in case
					}
				mv.visitLabel(BREAK_SWITCH);

			// if (shift == cnode): all current states have been stepped
			mv.visitVarInsn(ILOAD, LOCAL_shift);
			mv.visitVarInsn(ILOAD, LOCAL_cnode);
			Label SUPER_STEP_NOT_FINISH_YET = new Label();
			mv.visitJumpInsn(IF_ICMPNE, SUPER_STEP_NOT_FINISH_YET);

				mv.visitVarInsn(ILOAD, LOCAL_nnode);					// if (nnode == 0) return -1
				Label CAN_TRANSIT_FURTHER = new Label();
				// No state survives the char, so the input cannot match, and -1 is returned before
				// the rest is read.
				mv.visitJumpInsn(IFNE, CAN_TRANSIT_FURTHER);
					mv.visitInsn(ICONST_M1);
					mv.visitInsn(IRETURN);
				mv.visitLabel(CAN_TRANSIT_FURTHER);
				mv.visitInsn(ICONST_0);
				mv.visitVarInsn(ISTORE, LOCAL_shift);
				
				// exchange nlist and clist, as well as nnode and cnode
				mv.visitVarInsn(ALOAD, LOCAL_clist);
				mv.visitVarInsn(ASTORE, LOCAL_tmpa);
				mv.visitVarInsn(ALOAD, LOCAL_nlist);
				mv.visitVarInsn(ASTORE, LOCAL_clist);
				mv.visitVarInsn(ALOAD, LOCAL_tmpa);
				mv.visitVarInsn(ASTORE, LOCAL_nlist);
				mv.visitVarInsn(ILOAD, LOCAL_nnode);
				mv.visitVarInsn(ISTORE, LOCAL_cnode);
				mv.visitInsn(ICONST_0);
				mv.visitVarInsn(ISTORE, LOCAL_nnode);
				
				// Once sp reaches len, the acceptance scan below sees shift = 0 and cnode = the
				// number of states live after the last char.
				mv.visitVarInsn(ILOAD, LOCAL_sp);
				mv.visitVarInsn(ILOAD, LOCAL_len);
				Label HAS_MORE_INPUT_DATA = new Label();
				mv.visitJumpInsn(IF_ICMPLT, HAS_MORE_INPUT_DATA);
				
				mv.visitJumpInsn(GOTO, INPUT_IS_ALL_CONSUMED);
				
				mv.visitLabel(HAS_MORE_INPUT_DATA);
					mv.visitVarInsn(ALOAD, PARAM_s);
					mv.visitVarInsn(ILOAD, LOCAL_sp);
					mv.visitIincInsn(LOCAL_sp, 1);
					mv.visitMethodInsn(INVOKEVIRTUAL, "java/lang/String", "charAt", "(I)C");
					mv.visitVarInsn(ISTORE, LOCAL_ch);
			// state = clist[shift++]
			mv.visitLabel(SUPER_STEP_NOT_FINISH_YET);
			mv.visitVarInsn(ALOAD, LOCAL_clist);
			mv.visitVarInsn(ILOAD, LOCAL_shift);
			mv.visitInsn(DUP);
			mv.visitInsn(ICONST_1);
			mv.visitInsn(IADD);
			mv.visitInsn(I2S);
			mv.visitVarInsn(ISTORE, LOCAL_shift);
			mv.visitInsn(SALOAD);
			mv.visitVarInsn(ISTORE, LOCAL_state);
			mv.visitJumpInsn(GOTO, LOOP_START);

		/////////////////////////////////////////////////////////////////  INPUT_IS_ALL_CONSUMED
		mv.visitLabel(INPUT_IS_ALL_CONSUMED);
		// for ($i = shift; $i < cnode; $i++)
		mv.visitVarInsn(ILOAD, LOCAL_shift);
		mv.visitVarInsn(ISTORE, LOCAL_i);
		Label FOR_COND_PRED = new Label();
		mv.visitJumpInsn(GOTO, FOR_COND_PRED);
		
		Label FOR_BODY_START = new Label();
		mv.visitLabel(FOR_BODY_START);
			// $state = clist[$i]; if($state == $NodeNum) {return $ID;}
			for (State astate : acceptStates) {
				mv.visitVarInsn(ALOAD, LOCAL_clist);
				mv.visitVarInsn(ILOAD, LOCAL_i);
				mv.visitInsn(SALOAD);
				Label NOT_THIS_ACCEPT_STATE = new Label();
				int astateNum = astate.getNumber(); 
				JitTool.methodCompConstJump(mv, CompOp.OP_NE, astateNum, NOT_THIS_ACCEPT_STATE);
				
				// Accept data must be absent, giving 0, or exactly one Integer. Anything else
				// throws while generating, not at match time.
				Set<Object> acceptData = astate.getAcceptData();
				if (null == acceptData) {
					mv.visitInsn(ICONST_0);
				} else {
					if (acceptData.size() != 1)
						throw new IllegalArgumentException(String.format("Cannot handle more than 1 attached accept data: %s", acceptData));
					Object data = acceptData.toArray()[0];
					if (!(data instanceof Integer))
						throw new IllegalArgumentException(String.format("Accept data must be of Integer type in order to be jitted: %s", data));
					JitTool.methodPushVarInt(mv, (Integer) data);
				}
				mv.visitInsn(IRETURN);
				
				mv.visitLabel(NOT_THIS_ACCEPT_STATE);
			}
			mv.visitVarInsn(ILOAD, LOCAL_i);
			mv.visitInsn(ICONST_1);
			mv.visitInsn(IADD);
			mv.visitInsn(I2S);
			mv.visitVarInsn(ISTORE, LOCAL_i);
		mv.visitLabel(FOR_COND_PRED);
		mv.visitVarInsn(ILOAD, LOCAL_i);
		mv.visitVarInsn(ILOAD, LOCAL_cnode);
		mv.visitJumpInsn(IF_ICMPLT, FOR_BODY_START);
		
		// The state variable is checked for empty input only, where clist is unused; after a
		// non-empty input it holds a state read before the last char.
		mv.visitVarInsn(ILOAD, LOCAL_len);
		Label NO_ACCEPT_STATE_REACHED = new Label();
		mv.visitJumpInsn(IFGT, NO_ACCEPT_STATE_REACHED);
		for (State astate : acceptStates) {
			mv.visitVarInsn(ILOAD, LOCAL_state);
			Label NOT_THIS_ACCEPT_STATE = new Label();
			int astateNum = astate.getNumber(); 
			JitTool.methodCompConstJump(mv, CompOp.OP_NE, astateNum, NOT_THIS_ACCEPT_STATE);
			
			Set<Object> acceptData = astate.getAcceptData();
			if (null == acceptData) {
				mv.visitInsn(ICONST_0);
			} else {
				if (acceptData.size() != 1)
					throw new IllegalArgumentException(String.format("Cannot handle more than 1 attached accept data: %s", acceptData));
				Object data = acceptData.toArray()[0];
				if (!(data instanceof Integer))
					throw new IllegalArgumentException(String.format("Accept data must be of Integer type in order to be jitted: %s", data));
				JitTool.methodPushVarInt(mv, (Integer) data);
			}
			mv.visitInsn(IRETURN);
			
			mv.visitLabel(NOT_THIS_ACCEPT_STATE);
		}
		
		// Reached when no accept state is live, or when the input is non-empty and the scan found
		// nothing.
		mv.visitLabel(NO_ACCEPT_STATE_REACHED);
		mv.visitInsn(ICONST_M1);
		mv.visitInsn(IRETURN);
		
		mv.visitMaxs(-1, -1);
		mv.visitEnd();
		
		
		cw.visitEnd();
		
		return cw.toByteArray();
	}
	
	/**
	 * Translate the automaton into a class instance virtualized in the JVM,
	 * and return the class instance by its base class JittedRegExp
	 */
	public final static JittedRegExp jitAutomaton(Automaton atm) {
		int id = jitSerial.incrementAndGet();
		byte[] clazzData = fsaToByteCode(atm, id);
		// defineClass takes the binary name with dots, which must agree with the slash name
		// written by fsaToByteCode.
		Class<?> clazz = new JitClassLoader().defineClass(JitTool.getJitClassName(id, false), clazzData);
		try {
			// Calls the public no-argument constructor emitted above; reflection failures are
			// rethrown unchecked.
			return (JittedRegExp) clazz.newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Timing run: each accept state carries 123, so if every call matches, sum is 100000 × 123 =
	 * 12300000.
	 */
	public static void main(String []args) throws Exception{
		JavaRegExp jre = new JavaRegExp("a.*b");
		Automaton atm = jre.toAutomaton(false);
		
		Set<Object> ad = new HashSet<Object>();
		ad.add(123);
		for (State ast : atm.getAcceptStates()) {
			ast.setAcceptData(ad);
		}
		
		JittedRegExp re = jitAutomaton(atm);
		
		long start = System.nanoTime();
		int sum = 0;
		for (int i = 0; i < 100000; i++) {
			sum += re.match("acdefgb");
		}
		long end = System.nanoTime();
		System.out.println(sum);
		System.out.println("Elapsed: " + ((end-start) / 1E9) + " s");
		
		
	}
}
