/*
 * Converts values between table column definitions, database results, request parameters and ajax
 * replies. getRsObject reads one column of the current result row. getPairValue parses a submitted
 * parameter for the same column. getAjaxValue turns a written column value into something a JSON
 * reply can hold. getRsObject and getPairValue test the column type classes in the same order. So
 * for numeric columns the value read back from a query has the same width as the value written
 * from a request.
 */
package com.caldavia.platform2.logic;

import com.caldavia.framework2.database.DBCreator.DBColumn;
import com.caldavia.framework2.database.DBCreator.DBColumn.DateTime;
import com.caldavia.framework2.database.DBCreator.DBColumn.Numeric;
import com.caldavia.framework2.database.DBCreator.DBColumn.Text;
import com.caldavia.framework2.database.DBCreator.DBTable;
import com.caldavia.framework2.database.DBException;
import com.caldavia.framework2.database.DBResult;
import com.caldavia.framework2.database.DBValPair;
import com.caldavia.framework2.database.DBValPair.NULL;
import com.caldavia.framework2.resource.ResServlet;
import com.caldavia.framework2.tool.ToolDate;
import com.caldavia.framework2.tool.ToolStr;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;

public class LogicCommon {

	/**
	 * Columns come back in the order of colNames, not table order. The inner break keeps only the
	 * first table column matching a name. Names with no match are skipped, so the result can be
	 * shorter than colNames. A name given twice appears twice.
	 */
	public static DBColumn[] getTableColumns(DBTable table, String[] colNames) {
		// 获取表格列
		final ArrayList<DBColumn> columns = new ArrayList<DBColumn>();
		for ( String colName : colNames ) {
			for ( DBColumn column : table.columns ) {
				if ( ToolStr.equals(colName, column.name, true) ) {
					columns.add(column);
					break;
				}
			}
		}
		return columns.toArray(new DBColumn[columns.size()]);
	}
	
	/*
	 * *************************************************************
	 * 数据库解析
	 * *************************************************************
	 */

	public static Object getRsObject(DBResult rs, DBColumn column) throws DBException {
		// Each column type class is sent to its result getter. For example, a MEDIUMINT column is
		// read with getInt and returned boxed as an Integer.
		if ( column.type instanceof Text ) {
			return rs.getString(column.name);
		} else if ( column.type instanceof DateTime ) {
			// Date and time columns go through ToolDate.toTs rather than being returned as raw
			// timestamps.
			return ToolDate.toTs(rs.getTimestamp(column.name));
		}  else if ( column.type instanceof Numeric.BIGINT ) {
			return rs.getLong(column.name);
		} else if ( column.type instanceof Numeric.INT
				|| column.type instanceof Numeric.INTEGER
				|| column.type instanceof Numeric.MEDIUMINT ) {
			return rs.getInt(column.name);
		} else if ( column.type instanceof Numeric.SMALLINT
				|| column.type instanceof Numeric.TINYINT ) {
			return rs.getShort(column.name);
		} else if ( column.type instanceof Numeric.BIT ) {
			return rs.getBoolean(column.name);
		} else if ( column.type instanceof Numeric.DECIMAL
				|| column.type instanceof Numeric.DEC
				|| column.type instanceof Numeric.DOUBLE
				|| column.type instanceof Numeric.DOUBLE_PRECISION
				|| column.type instanceof Numeric.FIXED
				|| column.type instanceof Numeric.NUMERIC
				|| column.type instanceof Numeric.REAL ) {
			return rs.getDouble(column.name);
		} else if ( column.type instanceof Numeric.FLOAT ) {
			return rs.getFloat(column.name);
		}  else  {
			// Any column type not listed here reads as null, so such a column shows up as null in
			// list output.
			return null;
		}
	}
	
	/*
	 * *************************************************************
	 * 提交解析
	 * *************************************************************
	 */

	public static Object getPairValue(ResServlet res, String param, DBColumn column) {
		// The branch order matches getRsObject, so a value written from a request has the same
		// numeric width as the value later read back.
		if ( column.type instanceof Text ) {
			// Text is passed through ToolStr.emptyToNull before it is stored.
			return ToolStr.emptyToNull(res.getParam(param), true);
		} else if ( column.type instanceof DateTime ) {
			long ts = ToolDate.parseParam(res.getParam(param), true);
			// A parse result of 0 counts as no date: the typed null marker NULL.DATE is stored
			// instead of calling toDate(0).
			return ts == 0 ? NULL.DATE : ToolDate.toDate(ts);
		} else if ( column.type instanceof Numeric.BIGINT ) {
			// The literal passed as the default also picks the getParam overload, and with it the
			// boxed type: 0L, 0, (short) 0, false, 0D or 0F.
			return res.getParam(param, 0L);
		} else if ( column.type instanceof Numeric.INT
				|| column.type instanceof Numeric.INTEGER
				|| column.type instanceof Numeric.MEDIUMINT ) {
			return res.getParam(param, 0);
		} else if ( column.type instanceof Numeric.SMALLINT
				|| column.type instanceof Numeric.TINYINT ) {
			return res.getParam(param, (short) 0);
		} else if ( column.type instanceof Numeric.BIT ) {
			return res.getParam(param, false);
		} else if ( column.type instanceof Numeric.DECIMAL
				|| column.type instanceof Numeric.DEC
				|| column.type instanceof Numeric.DOUBLE
				|| column.type instanceof Numeric.DOUBLE_PRECISION
				|| column.type instanceof Numeric.FIXED
				|| column.type instanceof Numeric.NUMERIC
				|| column.type instanceof Numeric.REAL ) {
			return res.getParam(param, 0D);
		} else if ( column.type instanceof Numeric.FLOAT ) {
			return res.getParam(param, 0F);
		}  else  {
			return null;
		}
	}
	
	/*
	 * *************************************************************
	 * 返回解析
	 * *************************************************************
	 */
	
	public static Object getAjaxValue(DBValPair value) {
		// 获取提交数值
		Object colValue = value.getColValue();
		// Null, and any type not listed below, fall through and return null.
		if ( colValue != null ) {
			if ( colValue instanceof String ) {
				return colValue;
			} else if ( colValue instanceof Boolean ) {
				return colValue;
			} else if ( colValue instanceof Byte ) {
				// A Byte is widened to a short value.
				return ((Byte) colValue).shortValue();
			} else if ( colValue instanceof Character ) {
				// A Character becomes a one-character String.
				return ((Character) colValue).toString();
			} else if ( colValue instanceof Short ) {
				return colValue;
			} else if ( colValue instanceof Integer ) {
				return colValue;
			} else if ( colValue instanceof Long ) {
				return colValue;
			} else if ( colValue instanceof Float ) {
				return colValue;
			} else if ( colValue instanceof Double ) {
				return colValue;
			} else if ( colValue instanceof Date ) {
				// Date here is java.sql.Date from the imports. This branch and the three below all
				// reduce a date-like value to epoch milliseconds with getTime, so the reply
				// carries a number.
				return ((Date) colValue).getTime();
			} else if ( colValue instanceof Time ) {
				return ((Time) colValue).getTime();
			} else if ( colValue instanceof Timestamp ) {
				return ((Timestamp) colValue).getTime();
			} else if ( colValue instanceof java.util.Date ) {
				return ((java.util.Date) colValue).getTime();
			}
		}
		return null;
	}
	
}
