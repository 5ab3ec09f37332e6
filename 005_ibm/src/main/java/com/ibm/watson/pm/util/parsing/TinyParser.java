package com.ibm.watson.pm.util.parsing;

import java.util.ArrayList;
import java.util.List;

/**
 * A very simple parser that can be used in object factories. The object factories translate string data into programs
 * or configs Note the parser is not thread-safe, so must be synchronized.
 *
 * @param <T>
 *            is the object instance type to be produced
 * @param <E>
 *            the parser/instance exception type associtated with constructing the instance
 */
public class TinyParser<T, E extends Exception> {
    protected BuilderRegistry<T, E> registry;
    public static final char INSTANCE_SEPARATOR = ':';
    public static final char ARG_SEPARATOR = ',';
    public static final char BEGIN_ARG_LIST = '(';
    public static final char END_ARG_LIST = ')';

    /**
     * Constructor
     *
     * @param registry
     *            is the forwarding table of names to builders for the k-MTS algorithm instances.
     */
    public TinyParser(BuilderRegistry<T, E> registry) {
        this.registry = registry;
    }

    /**
     * Parses the specification of one or more k-MTS algorithms in the format
     * "name(arg1,arg2,...):name(arg1,arg2,...):name(arg1,arg2,...)" and returns a list of the instances with their
     * arguments configured and initialized. There are two exception types, parse exceptions related to the parsing of
     * the instance arguments and the underlying factory exceptions related to the initialization phase. Parameter name
     * or value naming is delegated to callee factory API, which may provides defaults and named overrides.
     * 
     * @param spec
     *            the instance name and arguments
     * @return the instantiated and possibly initialized list of instances
     * @throws ParseException
     *             a parser related exception, which also occurs during factory construction
     * @throws E
     *             if the parameters were parsed correctly, but could not configure the instance - type dependent (in
     *             generic parameterization)
     */
    public List<T> parseInstances(String spec) throws E, ParseException {
        // A null spec throws NullPointerException here.
        spec = spec.trim();

        /* Plan:	- Store the specifications in an array of strings
         * 		- Use the colon character as a separator between each different algorithm specification
        */
        String regex = "\\" + INSTANCE_SEPARATOR;
        // split takes a regex, so the separator is escaped. "a(1):b" yields "a(1)" and "b", and
        // trailing empty segments are dropped.
        String[] specs = spec.split(regex);

        List<T> dtList = new ArrayList<T>(specs.length);

        // A spec with no separator is parsed whole, using the trimmed string.
        if (specs != null && specs.length != 1) {
            for (int i = 0; i < specs.length; i++) {
                T tmp = parseOneInstance(specs[i]);
                if (tmp == null) {
                    throw new ParseException("Could not parse/instantiate specification " + specs[i]);
                }

                dtList.add(tmp);
            }
        } else {
            T tmp = parseOneInstance(spec);

            if (tmp == null) {
                throw new ParseException("Could not parse/instantiate specification " + spec);
            }

            dtList.add(tmp);
        }

        return dtList;
    }

    private T parseOneInstance(String spec) throws E, ParseException {
        int openParenIndex = spec.indexOf(BEGIN_ARG_LIST);
        String name;
        if (openParenIndex < 0) {
            name = spec;
            spec = null;
        } else {
            name = spec.substring(0, openParenIndex).trim();
            // The argument list runs to the last ')', so nested parentheses stay in the argument
            // string. Any text after that ')' is ignored.
            int closeParenIndex = spec.lastIndexOf(END_ARG_LIST);
            if (closeParenIndex < 0) {
                throw new ParseException("Missing parameter list closure character ')'");
            }
            spec = spec.substring(openParenIndex + 1, closeParenIndex).trim();
            // Empty parentheses give null arguments, the same as giving no parentheses.
            if (spec.length() == 0) {
                spec = null;
            }
        }
        try {
            IParsableInstanceFactory<T, E> pi = registry.newInstance(name);
            if (pi == null) {
                throw new ParseException("Unrecognized name: " + name);
            }
            T instance = initializeFromSpec(pi, spec);
            return instance;
        } catch (Exception e) {
            // The catch also traps every other failure, including the factory's own exceptions.
            // Those are rewrapped as ParseException with the name in the message. A ParseException
            // passes through unchanged.
            if (e instanceof ParseException) {
                throw (ParseException) e;
            }
            throw new ParseException("Could not create instance for name " + name + ": " + e.getLocalizedMessage(), e);
        }

    }

    private T initializeFromSpec(IParsableInstanceFactory<T, E> instance, String spec) throws E {
        String[] args;
        if (spec == null) {
            args = null;
        } else {
            // split arguments

            String regex = "\\" + ARG_SEPARATOR;
            // Empty arguments between commas are kept, so "1,,2" gives three arguments. A lone ","
            // splits to an empty array, which becomes null.
            args = spec.split(regex);
            if (args == null || args.length == 0) {
                args = null;
            }
            if (args != null) {
                for (int i = 0; i < args.length; i++) {
                    args[i] = args[i].trim();
                }
            }
        }
        return instance.initializeFromArguments(args);
    }

}
