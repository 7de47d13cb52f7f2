/*
 * Times a request and its nested steps, separately for each thread. root keeps the outermost step
 * for reporting, and current points at the innermost open step. enter pushes a child under current
 * and release pops back to the parent. After the root is released, current is null, so later enter
 * and release calls do nothing until the next start.
 */
package com.zaltedex.common.profiler;

import java.util.ArrayList;
import java.util.List;

/**
 * 按线程统计一次请求及其内部各步骤的耗时。
 * <p>
 * start 开始新的统计；enter 在最内层未结束的步骤中开始子步骤；release 结束最内层未结束的步骤。
 * 未调用 start 时，enter 与 release 不做任何事。
 */
public class TimeProfiler {

	/**
	 * Outermost step of the thread's current profile, kept after it ends so it can still be
	 * dumped.
	 */
	private static final ThreadLocal<Step> root = new ThreadLocal<Step>();

	private static final ThreadLocal<Step> current = new ThreadLocal<Step>();

	public static void start(String name) {
		// Replaces any earlier profile on this thread without closing it.
		Step step = new Step(name, null);
		root.set(step);
		current.set(step);
	}

	public static void enter(String name) {
		Step parent = current.get();
		if (parent != null) {
			Step step = new Step(name, parent);
			parent.children.add(step);
			current.set(step);
		}
	}

	public static void release() {
		Step step = current.get();
		if (step != null) {
			// Stamps the end time once; getDuration then stops counting. Releasing the root leaves
			// current null.
			step.end = System.currentTimeMillis();
			current.set(step.parent);
		}
	}

	/** 最外层步骤的毫秒数，未结束时算到此刻 */
	public static long getDuration() {
		Step step = root.get();
		return step == null ? 0 : step.getDuration();
	}

	/** 每个步骤一行：按层级缩进，毫秒数与名称 */
	public static String dumpTimeOnly() {
		StringBuilder text = new StringBuilder();
		if (root.get() != null) {
			dump(root.get(), "", text);
		}
		return text.toString();
	}

	private static void dump(Step step, String indent, StringBuilder text) {
		// Two spaces per level, for example "12ms /app/page" followed by "  3ms step".
		text.append(indent).append(step.getDuration()).append("ms ").append(step.name).append("\n");
		for (Step child : step.children) {
			dump(child, indent + "  ", text);
		}
	}

	private static class Step {
		private final String name;
		private final Step parent;
		private final List<Step> children = new ArrayList<Step>();
		private final long begin = System.currentTimeMillis();
		/**
		 * -1 marks a step that is still open, so getDuration measures up to now.
		 */
		private long end = -1;

		Step(String name, Step parent) {
			this.name = name;
			this.parent = parent;
		}

		long getDuration() {
			return (end < 0 ? System.currentTimeMillis() : end) - begin;
		}
	}
}
