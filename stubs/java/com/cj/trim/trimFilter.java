/*
 * Stand-in for com.cj.trim.trimFilter (the Coldbeans "trim" servlet filter), which is not on Maven Central.
 * Written from its use here: JSPModule binds it; mapped on the JSP pages it removes the blank lines that JSP
 * directives and tags leave in text responses.
 */
package com.cj.trim;

import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.Charset;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class trimFilter implements Filter {

    @Override public void init(FilterConfig filterConfig) {
    }

    @Override public void destroy() {
    }

    @Override public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        TrimResponse trimmed = new TrimResponse((HttpServletResponse) response);
        chain.doFilter(request, trimmed);
        trimmed.finish();
    }

    /** Buffers what is written as text and writes it out without its blank lines; other content passes. */
    private static class TrimResponse extends HttpServletResponseWrapper {

        private final CharArrayWriter chars = new CharArrayWriter();
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private PrintWriter writer;
        private ServletOutputStream stream;

        TrimResponse(HttpServletResponse response) {
            super(response);
        }

        // One or the other, as the container expects: after a forward it closes the one in use
        @Override public PrintWriter getWriter() {
            if (stream != null) throw new IllegalStateException("getOutputStream() has already been called");
            if (writer == null) writer = new PrintWriter(chars);
            return writer;
        }

        @Override public ServletOutputStream getOutputStream() throws IOException {
            if (writer != null) throw new IllegalStateException("getWriter() has already been called");
            if (getContentType() == null || !getContentType().startsWith("text/")) return super.getOutputStream();
            if (stream == null) {
                stream = new ServletOutputStream() {
                    @Override public void write(int b) {
                        bytes.write(b);
                    }

                    @Override public boolean isReady() {
                        return true;
                    }

                    @Override public void setWriteListener(WriteListener listener) {
                        throw new UnsupportedOperationException();
                    }
                };
            }
            return stream;
        }

        // Trimming changes the length: the container works it out instead
        @Override public void setContentLength(int len) {
        }

        @Override public void setContentLengthLong(long len) {
        }

        void finish() throws IOException {
            if (writer != null) {
                writer.flush();
                getResponse().getWriter().write(trim(chars.toString()));
            } else if (stream != null) {
                Charset charset = Charset.forName(getCharacterEncoding());
                getResponse().getOutputStream().write(trim(new String(bytes.toByteArray(), charset)).getBytes(charset));
            }
        }

        /** Drops the lines that hold only white space. */
        private static String trim(String text) {
            return text.replaceAll("(?m)^\\s*(\\n|\\z)", "");
        }
    }
}
