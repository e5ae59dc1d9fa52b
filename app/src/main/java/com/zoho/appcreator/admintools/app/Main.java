/*
 * main checks the argument count (exit 2 when too few) and exits with the status from run: 0 after
 * a call, 1 when the bean method threw. run picks the overload with findMethod, then fills the
 * parameters in declared order. Request, response and PrintWriter parameters are injected, and
 * every other parameter takes the next leading argument through convert. Arguments left over go
 * into the request. While the call runs, the thread has a bound ActionContext and a current
 * SecurityUtil request, and the request is cleared afterwards. The output order is the result
 * line, the written text, the response, the pushed values and then the request attributes.
 */
package com.zoho.appcreator.admintools.app;

import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.mfw.bean.BeanUtil;
import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.config.ConfigurationManager;
import com.opensymphony.xwork2.config.providers.StrutsDefaultConfigurationProvider;
import com.opensymphony.xwork2.inject.Container;
import com.opensymphony.xwork2.util.ValueStack;
import com.opensymphony.xwork2.util.ValueStackFactory;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * The platform's part: looks a bean up by name, converts the command-line arguments to the method's parameter
 * types, passes a request (parameters from trailing name=value arguments, its body from a trailing @file), a
 * response and a PrintWriter where the method takes them, sets up an xwork2 ActionContext with a ValueStack as the
 * platform does, calls the method and prints what came back (a ZIP response as its entries and their text, and what
 * the method pushed on the ValueStack).
 *
 * Usage: Main &lt;bean name&gt; &lt;method&gt; [args...] [name=value...] [@request body file]
 */
public class Main {

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("Usage: Main <bean name> <method> [args...] [name=value...] [@request body file]");
			System.exit(2);
		}
		// putIfAbsent lets a value given with -D on the command line win. It is set before run so
		// it is in place when Log4j first initialises.
		System.getProperties().putIfAbsent("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
		System.exit(run(args, System.out));
	}

	/** Runs one call and prints its results; returns the exit status. */
	public static int run(String[] args, PrintStream out) throws Exception {
		Object bean = BeanUtil.lookup(args[0]);
		// Everything after the bean and method names: the leading values feed typed parameters,
		// and the rest must be name=value or @file.
		List<String> values = new ArrayList<>(List.of(args).subList(2, args.length));
		Method method = findMethod(bean.getClass(), args[1], values);
		MockHttpServletRequest request = new MockHttpServletRequest();
		MockHttpServletResponse response = new MockHttpServletResponse();
		StringWriter written = new StringWriter();
		PrintWriter writer = new PrintWriter(written);
		Class<?>[] types = method.getParameterTypes();
		Type[] genericTypes = method.getGenericParameterTypes();
		Object[] arguments = new Object[types.length];
		// next counts the values the typed parameters used. For example, a method taking (String,
		// HttpServletRequest, int) with "a", "5", "x=1" gets "a" and 5, leaves next at 2, and
		// "x=1" becomes a request parameter.
		int next = 0;
		for (int i = 0; i < types.length; i++) {
			if (types[i] == HttpServletRequest.class) {
				arguments[i] = request;
			} else if (types[i] == HttpServletResponse.class) {
				arguments[i] = response;
			} else if (types[i] == PrintWriter.class) {
				arguments[i] = writer;
			} else {
				arguments[i] = convert(values.get(next++), genericTypes[i]);
			}
		}
		for (String parameter : values.subList(next, values.size())) {
			if (parameter.startsWith("@")) {
				// setContent replaces the body, so with several @file arguments the last one wins.
				request.setContent(Files.readAllBytes(Path.of(parameter.substring(1))));
			} else {
				// The split is at the first '=', so "q=a=b" gives parameter q the value "a=b".
				// findMethod already required a non-empty name before '=', so equals is at least
				// 1.
				int equals = parameter.indexOf('=');
				request.addParameter(parameter.substring(0, equals), parameter.substring(equals + 1));
			}
		}
		ConfigurationManager configuration = new ConfigurationManager(Container.DEFAULT_NAME);
		configuration.addContainerProvider(new StrutsDefaultConfigurationProvider());
		ValueStack stack = configuration.getConfiguration().getContainer().getInstance(ValueStackFactory.class).createValueStack();
		// Binding the context to this thread lets code in the called method reach this ValueStack
		// through ActionContext.
		ActionContext.of(stack.getContext()).withValueStack(stack).bind();
		// Pushed objects go to the front of the stack root. Recording the size first lets only the
		// method's own pushes be printed: if the stack held 1 object and the method pushed 2,
		// subList(0, 2) prints those two, newest first.
		int stackSize = stack.size();
		Object result;
		// As the platform's security filter does, the request is the current request for the call.
		SecurityUtil.setCurrentRequest(request);
		try {
			result = method.invoke(bean, arguments);
		} catch (InvocationTargetException e) {
			out.println("threw: " + e.getCause());
			return 1;
		} finally {
			// Cleared in finally, so the request does not outlive the call even when the method
			// throws.
			SecurityUtil.setCurrentRequest(null);
		}
		out.println(method.getReturnType() == void.class ? "done" : "returned: " + show(result));
		writer.flush();
		if (written.getBuffer().length() > 0) {
			out.println("written: " + written);
		}
		// Content-Type appears on the status line and Content-Length follows from the body, so
		// neither counts as a header worth printing.
		List<String> headers = new ArrayList<>(response.getHeaderNames());
		headers.removeAll(List.of("Content-Type", "Content-Length"));
		// A response the method never touched (no body, status 200, no other headers) prints
		// nothing.
		if (response.getContentAsByteArray().length > 0 || response.getStatus() != 200 || !headers.isEmpty()) {
			out.println("response: status " + response.getStatus() + ", " + response.getContentType());
			for (String header : headers) {
				out.println("response header " + header + ": " + response.getHeader(header));
			}
			// stripTrailing drops the newline that showZip puts after its last line, so println
			// does not leave a blank line.
			out.println(isZip(response.getContentAsByteArray()) ? showZip(response.getContentAsByteArray(), "").stripTrailing() : response.getContentAsString());
		}
		for (Object pushed : stack.getRoot().subList(0, stack.size() - stackSize)) {
			out.println("value stack: " + show(pushed));
		}
		for (String name : Collections.list(request.getAttributeNames())) {
			out.println("request attribute " + name + ": " + show(request.getAttribute(name)));
		}
		return 0;
	}

	/** The public method of that name whose typed parameters take the leading arguments, the rest being name=value (or @file). */
	static Method findMethod(Class<?> beanClass, String name, List<String> values) {
		Method best = null;
		for (Method method : beanClass.getMethods()) {
			if (!method.getName().equals(name)) {
				continue;
			}
			int typed = 0;
			for (Class<?> type : method.getParameterTypes()) {
				// Injected parameters take no command-line value, so only the other parameters are
				// counted.
				typed += type == HttpServletRequest.class || type == HttpServletResponse.class || type == PrintWriter.class ? 0 : 1;
			}
			// An overload fits when there are enough values for its typed parameters and every
			// value after them has a name before '=' or starts with '@'.
			boolean fits = typed <= values.size() && values.subList(typed, values.size()).stream().allMatch(v -> v.indexOf('=') > 0 || v.startsWith("@"));
			// A fitting method replaces the current choice only when its typed count exceeds the
			// current choice's whole parameter count, and ties keep whichever came first from
			// getMethods, whose order is unspecified. With the single value "x=1", both m() and
			// m(String) fit, and m(String) ends up chosen in either order, taking "x=1" as its
			// String.
			if (fits && (best == null || typed > best.getParameterCount())) {
				best = method;
			}
		}
		if (best == null) {
			throw new IllegalArgumentException("No method " + name + " of " + beanClass.getName() + " takes " + values);
		}
		return best;
	}

	/**
	 * Builds one parameter value from its argument text. The text "null" gives null for every
	 * type, so a String parameter can never receive that word. Scalars use valueOf, enums use the
	 * exact constant name (such as AUTOMATIC), JSON types are parsed, and an InputStream is opened
	 * from a file path. Arrays, collections and maps are parsed from JSON, and each element is
	 * converted again from its text, so List<Integer> with "[1,2]" gives an ArrayList of 1 and 2.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	static Object convert(String text, Type type) throws Exception {
		Class<?> raw = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
		if ("null".equals(text)) {
			return null;
		}
		if (raw == String.class || raw == Object.class) {
			return text;
		}
		if (raw == Long.class || raw == long.class) {
			return Long.valueOf(text);
		}
		if (raw == Integer.class || raw == int.class) {
			return Integer.valueOf(text);
		}
		// Boolean.valueOf gives false for any text other than "true" in any case, so "yes" becomes
		// false.
		if (raw == Boolean.class || raw == boolean.class) {
			return Boolean.valueOf(text);
		}
		if (raw == Double.class || raw == double.class) {
			return Double.valueOf(text);
		}
		if (raw.isEnum()) {
			return Enum.valueOf((Class<Enum>) raw, text);
		}
		if (raw == JSONObject.class) {
			return new JSONObject(text);
		}
		if (raw == JSONArray.class) {
			return new JSONArray(text);
		}
		if (InputStream.class.isAssignableFrom(raw)) {
			return new FileInputStream(text);
		}
		if (raw.isArray()) {
			JSONArray array = new JSONArray(text);
			Object converted = Array.newInstance(raw.getComponentType(), array.length());
			for (int i = 0; i < array.length(); i++) {
				// Each element goes back to text with String.valueOf, so nested JSON arrays or
				// objects are parsed again by the recursive call.
				Array.set(converted, i, convert(String.valueOf(array.get(i)), raw.getComponentType()));
			}
			return converted;
		}
		// Without type arguments, as for a raw Map or List, keys and elements stay strings.
		Type[] elementTypes = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments() : new Type[] { String.class, String.class };
		if (Map.class.isAssignableFrom(raw)) {
			JSONObject object = new JSONObject(text);
			// The Map interface gets a HashMap and other map interfaces get a LinkedHashMap. A
			// concrete class is made with its no-argument constructor.
			Map map = raw.isInterface() ? (raw == Map.class ? new HashMap<>() : new LinkedHashMap<>()) : (Map) raw.getDeclaredConstructor().newInstance();
			for (String key : object.keySet()) {
				// Keys are converted as well, so Map<Long, String> from {"5":"x"} gets the key 5L.
				map.put(convert(key, elementTypes[0]), convert(String.valueOf(object.get(key)), elementTypes[1]));
			}
			return map;
		}
		if (Collection.class.isAssignableFrom(raw)) {
			JSONArray array = new JSONArray(text);
			Collection collection = !raw.isInterface() ? (Collection) raw.getDeclaredConstructor().newInstance()
					: Set.class.isAssignableFrom(raw) ? new LinkedHashSet<>() : new ArrayList<>();
			for (Object element : array) {
				collection.add(convert(String.valueOf(element), elementTypes[0]));
			}
			return collection;
		}
		throw new IllegalArgumentException("The platform builds " + raw.getName() + " itself; run this job from its test");
	}

	static boolean isZip(byte[] bytes) {
		// Looks for the local file header signature of the ZIP format. An empty archive, which has
		// only the end record, is not recognised and is printed as text.
		return bytes.length > 3 && bytes[0] == 'P' && bytes[1] == 'K' && bytes[2] == 3 && bytes[3] == 4;
	}

	/** The ZIP's entries, one a line, each followed by its text (a ZIP inside shown the same way, indented). */
	static String showZip(byte[] bytes, String indent) throws IOException {
		StringBuilder text = new StringBuilder();
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytes))) {
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
				// On a ZipInputStream, readAllBytes reads only to the end of the current entry.
				byte[] content = zip.readAllBytes();
				text.append(indent).append("zip entry ").append(entry.getName()).append('\n');
				// Directories and empty entries print only their name line.
				if (content.length > 0) {
					// A nested ZIP is shown two spaces deeper. Other content is decoded as UTF-8,
					// and only its first line gets the indent.
					text.append(isZip(content) ? showZip(content, indent + "  ") : indent + "  " + new String(content, StandardCharsets.UTF_8) + "\n");
				}
			}
		}
		return text.toString();
	}

	/**
	 * Arrays are shown element by element through List.toString, because an array's own toString
	 * prints its type and hash. For example, int[]{1, 2} shows as [1, 2], but an array nested
	 * inside still prints that way. null shows as "null".
	 */
	static String show(Object value) {
		if (value != null && value.getClass().isArray()) {
			List<Object> elements = new ArrayList<>();
			for (int i = 0; i < Array.getLength(value); i++) {
				elements.add(Array.get(value, i));
			}
			return elements.toString();
		}
		return String.valueOf(value);
	}
}
