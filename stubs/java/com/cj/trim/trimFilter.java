/*
 * Stand-in for com.cj.trim.trimFilter (the Coldbeans "trim" servlet filter), which is not on Maven Central.
 * Written from its use here: JSPModule binds it; mapped on the JSP pages it removes the blank lines that JSP
 * directives and tags leave in text responses. Other content passes through untouched.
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
        if (!(response instanceof HttpServletResponse)) {
            chain.doFilter(request, response);
            return;
        }
        TrimResponse wrapper = new TrimResponse((HttpServletResponse) response);
        chain.doFilter(request, wrapper);
        wrapper.finish();
    }

    /** Removes the lines that hold only white space, except inside pre and textarea elements. */
    public static String trim(String text) {
        StringBuilder out = new StringBuilder(text.length());
        boolean keep = false;
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            end = end < 0 ? text.length() : end + 1;
            String line = text.substring(start, end);
            if (keep || !line.trim().isEmpty()) out.append(line);
            String lower = line.toLowerCase();
            int open = Math.max(lower.lastIndexOf("<pre"), lower.lastIndexOf("<textarea"));
            int close = Math.max(lower.lastIndexOf("</pre"), lower.lastIndexOf("</textarea"));
            if (open > close) keep = true;
            else if (close > open) keep = false;
            start = end;
        }
        return out.toString();
    }

    private static boolean isText(String contentType) {
        if (contentType == null) return false;
        String type = contentType.toLowerCase();
        return type.startsWith("text/") || type.contains("xml") || type.contains("json") || type.contains("javascript");
    }

    /** Buffers what is written as text; a non-text response goes straight to the client. */
    private static class TrimResponse extends HttpServletResponseWrapper {

        private CharArrayWriter chars;
        private PrintWriter writer;
        private ByteArrayOutputStream bytes;
        private ServletOutputStream stream;

        TrimResponse(HttpServletResponse response) {
            super(response);
        }

        @Override public PrintWriter getWriter() throws IOException {
            if (writer == null) {
                if (stream != null) throw new IllegalStateException("getOutputStream() has already been called");
                // A writer without a content type yet still writes text (JSP pages set theirs first)
                if (getContentType() != null && !isText(getContentType())) return super.getWriter();
                chars = new CharArrayWriter();
                writer = new PrintWriter(chars);
            }
            return writer;
        }

        @Override public ServletOutputStream getOutputStream() throws IOException {
            if (stream == null) {
                if (writer != null) throw new IllegalStateException("getWriter() has already been called");
                if (!isText(getContentType())) return super.getOutputStream();
                bytes = new ByteArrayOutputStream();
                stream = new ServletOutputStream() {
                    @Override public void write(int b) {
                        bytes.write(b);
                    }

                    @Override public void write(byte[] b, int off, int len) {
                        bytes.write(b, off, len);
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

        private boolean buffering() {
            return chars != null || bytes != null;
        }

        // The length changes with trimming: the container works it out (or chunks) instead
        @Override public void setContentLength(int len) {
            if (!buffering()) super.setContentLength(len);
        }

        @Override public void setContentLengthLong(long len) {
            if (!buffering()) super.setContentLengthLong(len);
        }

        @Override public void flushBuffer() throws IOException {
            if (!buffering()) super.flushBuffer();
        }

        @Override public void resetBuffer() {
            super.resetBuffer();
            if (chars != null) {
                writer.flush();
                chars.reset();
            }
            if (bytes != null) bytes.reset();
        }

        @Override public void reset() {
            super.reset();
            if (chars != null) {
                writer.flush();
                chars.reset();
            }
            if (bytes != null) bytes.reset();
        }

        /** Writes the trimmed text to the client. */
        void finish() throws IOException {
            HttpServletResponse response = (HttpServletResponse) getResponse();
            if (chars != null) {
                writer.flush();
                PrintWriter out = response.getWriter();
                out.write(trim(chars.toString()));
                out.flush();
            } else if (bytes != null) {
                Charset charset = Charset.forName(getCharacterEncoding());
                byte[] trimmed = trim(new String(bytes.toByteArray(), charset)).getBytes(charset);
                response.setContentLength(trimmed.length);
                response.getOutputStream().write(trimmed);
                response.getOutputStream().flush();
            }
        }
    }
}
