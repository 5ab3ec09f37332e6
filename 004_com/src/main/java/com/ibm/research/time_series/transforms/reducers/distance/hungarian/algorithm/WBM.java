package com.ibm.research.time_series.transforms.reducers.distance.hungarian.algorithm;

import com.ibm.research.time_series.core.exceptions.TSRuntimeException;
import com.ibm.research.time_series.core.utils.Pair;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;
import java.util.OptionalInt;
import java.util.stream.DoubleStream;
import java.util.stream.IntStream;

/**
 * The <code>WBM</code> provides methods for solving the Assignment Problem
 * using a version of the Hungarian Algorithm.
 */
public class WBM implements Serializable{
	private static final long serialVersionUID = -4613833752167666174L;

	/**
	 * Given a <code>double[m][n]</code> matrix of <i>m</i> <i>jobs</i> and <i>n</i> <i>workers</i> where
	 * entry <code>[i][j]</code> of the <i>m<sup>x</sup>n</i> matrix represents the <i>cost</i> of
	 * assigning job <i>i</i> to worker <i>j</i>, the <code>WBM</code> finds the <i>minimum total cost</i>
	 * assignment.
	 *
	 * @param costMatrix the <code>double[m][n]</code> matrix representing the cost of each
	 * possible job to worker assignment
	 * @return a <code>int[]</code> array where entry i contains
	 * the worker the i-th job should be assigned to
	 */
	public static int[] execute(final double[][] costMatrix) {
		//Square matrix size
		final int mSize = Math.max(costMatrix.length, costMatrix[0].length);

		//Produce regular cost matrix
		final double[][] regCostMatrix = produceRegularCostMatrix(costMatrix);

		//Reduce cost matrix
		reduceCostMatrix(regCostMatrix);

		//Job labels
		double[] labelForJob = IntStream.range(0, mSize)
				.mapToDouble(i -> DoubleStream.of(regCostMatrix[i])
								.min()
								.orElse(Double.POSITIVE_INFINITY))
				.toArray();

		//Worker labels
		double[] labelForWorker = new double[mSize];

		//Job to worker match
		int[] jobToWorker = IntStream.range(0, mSize)
				.map(i -> -1)
				.toArray();

		//Worker to job match
		int[] workerToJob = IntStream.range(0, mSize)
				.map(i -> -1)
				.toArray();

		//Try to greedily match jobs to workers using the reduced matrix
		performGreedyMatch(regCostMatrix, jobToWorker, workerToJob, labelForJob, labelForWorker);

		//Perform Hungarian Algorithm on reduced cost matrix
		final int[] result = performHungarian(regCostMatrix, jobToWorker, workerToJob, labelForJob, labelForWorker);

		//Keep only the original jobs and drop padded workers
		return IntStream.of(result)
				.limit(costMatrix.length)
				.map(x -> x >= costMatrix[0].length ? -1 : x)
				.toArray();
	}


	//Checks validity of matrix and produces a regular one if needed
	private static double[][] produceRegularCostMatrix(final double[][] costMatrix) {
		//Matrix size
		final int matrixSize = Math.max(costMatrix.length, costMatrix[0].length);

		//Output matix
		double[][] regCostMatrix = IntStream.range(0, matrixSize)
				.mapToObj(i -> {
					//Take care of any missing rows
					if (i < costMatrix.length) {
						//Check if rows are not of same size
						if (costMatrix[i].length != costMatrix[0].length) {
							// Every row must match the length of row 0, and any infinite or NaN
							// entry rejects the whole matrix, since the slack arithmetic below
							// cannot absorb them.
							throw new TSRuntimeException("Irregular cost matrix", new IllegalArgumentException());
						}

						//Fill in row
						return IntStream.range(0, matrixSize)
								.mapToDouble(j -> {
									//Fill missing columns with zeros
									if (j >= costMatrix[0].length)
										return 0;
									//Check for the existence of infinity values
									if (Double.isInfinite(costMatrix[i][j]))
										throw new TSRuntimeException("Infinite cost", new IllegalArgumentException());
									//Check for the existence of NaN values
									if (Double.isNaN(costMatrix[i][j]))
										throw new TSRuntimeException("NaN cost", new IllegalArgumentException());

									//Copy the cost value
									return costMatrix[i][j];
								})
								.toArray();
					}

					//For missing rows fill them with zeros
					return new double[matrixSize];
				})
				.toArray(double[][]::new);

		return regCostMatrix;
	}

	/**
	 * Works in place. After the row pass every row holds at least one zero and no negative entry;
	 * for example, row {3, 5, 4} becomes {0, 2, 1}.
	 */
	private static void reduceCostMatrix(final double[][] costMatrix) {
		//Square matrix size
		int matrixSize = costMatrix.length;

		//For each job row subtract minimum job value
		for (int i = 0; i < matrixSize; i++) {
			//Find current job row minimum
			final double min = DoubleStream.of(costMatrix[i])
					.min()
					.orElse(Double.POSITIVE_INFINITY);
			//Subtrack min value from the cost value
			for (int j = 0; j < matrixSize; j++) {
				costMatrix[i][j] -= min;
			}
		}

		//Minimum workers values for each job
		final double[] minVector = IntStream.range(0, matrixSize)
				.mapToDouble(i -> DoubleStream.of(costMatrix[i])
						.min()
						.orElse(Double.POSITIVE_INFINITY))
				.toArray();

		//For each worker column subtract the associated minimum value
		for (int w = 0; w < matrixSize; w++) {
			for (int j = 0; j < matrixSize; j++) {
				costMatrix[w][j] -= minVector[j];
			}
		}
	}

	//Greedy matching of jobs to workers
	private static void performGreedyMatch(final double[][] costMatrix, final int[] jobToWorker,
										   final int[] workerToJob, final double[] labelForJob, final double[] labelForWorker) {
		//Square matrix size
		final int matrixSize = costMatrix.length;

		//Go through all entries and match the job to the worker with the corresponding column
		for (int i = 0; i < matrixSize; i++) {
			// Each row takes the first still-free column, in column order, whose slack is exactly
			// zero. Once a row is matched, its later columns are skipped.
			for (int j = 0; j < matrixSize; j++) {
				//If column job and worker are unmatched
				//and the cost of their matching is zero match them
				if (jobToWorker[i] == -1 && workerToJob[j] == -1 &&
						costMatrix[i][j] - labelForWorker[i] - labelForJob[j] == 0) {
					jobToWorker[i] = j;
					workerToJob[j] = i;
				}
			}
		}
	}

	//Perform Hungarian Algorithm
	private static int[] performHungarian(final double[][] costMatrix, final int[] jobToWorker,
										  final int[] workerToJob, final double[] labelForJob, final double[] labelForWorker) {
		//Square matrix size
		final int matrixSize = costMatrix.length;

		//Done workers array
		boolean[] finishedWorkers = new boolean[matrixSize];

		//Parent worker for the job
		int[] workerForJobFinal = new int[matrixSize];

		//Sub-optimal cost path
		int[] minSlacks = new int[matrixSize];
		// For each column, minSlackValues holds the lowest slack from any row in the tree and
		// minSlacks holds the row giving it. Both are rebuilt for every unmatched row.
		double[] minSlackValues = new double[matrixSize];



		//Find the first unmatched worker
		OptionalInt optUnmatchedWorker = findFirstUnmatchedWorker(jobToWorker);

		//Complete the matching
		while (optUnmatchedWorker.isPresent()) {
			// Each pass ends by augmenting from one unmatched row. The loop stops once no row
			// holds -1.
			int currentUnmatchedWorker = optUnmatchedWorker.getAsInt();

			//Reset the working state for this worker
			Arrays.fill(finishedWorkers, false);
			// A value of -1 marks a column not yet in the tree. The minimum search below and the
			// label update rely on this marker.
			Arrays.fill(workerForJobFinal, -1);

			//The unmatched worker is set as done
			finishedWorkers[currentUnmatchedWorker] = true;

			//For all jobs set slack minimum based on the current best job match for current worker
			for(int i = 0; i < matrixSize; i++) {
				// The tree starts with only this row, so the initial slacks come from its own
				// entries.
				minSlackValues[i] = costMatrix[currentUnmatchedWorker][i] - labelForWorker[currentUnmatchedWorker] - labelForJob[i];
				minSlacks[i] = currentUnmatchedWorker;
			}


			//Add "pivot elements from the matrix" to the alternating tree
			while(true) {
				//Find best subobptimal cost path (lowest cost value not yet examined)
				int minSlackIndex = IntStream.range(0, matrixSize)
		  			     				.filter(i -> workerForJobFinal[i] == -1)	//Filter on the value of the corresponding parent to save on time
		  			     				.mapToObj(i -> new Pair<>(i, minSlackValues[i])) //Maps the slack value to index (Pair)
		  			     				.min(Comparator.comparing(x -> x.right))	//Compares by slack value
		  			     				.get()
		  			     				.left; //Get the index of the lowest value
				
				// Zero means a tight edge. A positive value is the smallest label change that
				// makes some column outside the tree tight.
				double minSlackValue = minSlackValues[minSlackIndex];

				//Associated minimum worker with best slack path
				int minSlackWorker = minSlacks[minSlackIndex];


				//If we haven't found a zero-slack edge, add its weight to the working set
				//and subtract it from the working set complement
				//(works the same as scanning the columns corresponding to the new rows)
				if(minSlackValue > 0) {
					// Rows in the tree go up and tree columns go down by the same amount, so slack
					// on tree edges is unchanged. Slack to outside columns drops by minSlackValue;
					// for example, 3 becomes 0 for the chosen column.
					for(int i = 0; i < matrixSize; i++) {
						//What we couldn't add to the complement set
						//we'll add to the working label of the set
						if(finishedWorkers[i]) 
							labelForWorker[i] += minSlackValue;
						
						//Whatever we add to the complement set
						//subtract from the labeled set
						//if possible
						if(workerForJobFinal[i] != -1) 
							labelForJob[i] -= minSlackValue;
						else 
							minSlackValues[i] -= minSlackValue;
					}
				}
				
				//Append the row to the parent array
				workerForJobFinal[minSlackIndex] = minSlackWorker;

				//If the corresponding column has an unmatched job,
				//we found an augmenting path
				//and can therefore update the matching
				if (workerToJob[minSlackIndex] == -1) {
					//Go through the augmenting path
					int committedJob = minSlackIndex;
					// Start at the free column and walk back through the parent rows.
					int parentWorker = workerForJobFinal[committedJob];


					// Each row on the path takes the column that led to it and hands its old
					// column to its parent. The walk ends at the root, whose previous column was
					// -1.
					while(committedJob != -1) {
						int currentCommittedJob = jobToWorker[parentWorker];

						//Swap workers' mapped jobs
						jobToWorker[parentWorker] = committedJob;

						//Swap jobs' mapped workers
						workerToJob[committedJob] = parentWorker;

						committedJob = currentCommittedJob;

						//Find new parent worker
						if(currentCommittedJob != -1)
							parentWorker = workerForJobFinal[committedJob];
					}

					//Prime for next iteration
					optUnmatchedWorker = findFirstUnmatchedWorker(jobToWorker);
					// Restart from the next unmatched row with freshly reset tree state.
					break;
				}


				//Otherwise, add its matched worker to the working set
				//and add it to the labeled set
				int worker = workerToJob[minSlackIndex];
				// The column is already matched, so its row joins the tree and the search
				// continues from it.
				finishedWorkers[worker] = true;

				//Since we added a row to the labeled set
				//we calculate it's cost
				//and use it to pick a new minimum slack
				for (int j = 0; j < matrixSize; j++) {
					// Only columns outside the tree can still lower their recorded slack.
					if(workerForJobFinal[j] == -1) {
						double slack = costMatrix[worker][j] - labelForWorker[worker] - labelForJob[j];

						//If we have a new lower cost
						if (minSlackValues[j] > slack) {
							minSlackValues[j] = slack;
							minSlacks[j] = worker;
						}
					}
				}
			}
		}


		//In case of irregular matrix filter out the
		//regular matrix invalid rows
		return IntStream.of(jobToWorker)
						  .map(x -> x >= costMatrix[0].length ? -1 : x)
						  .toArray();
	}

	//Helper method to find the first worker available
	private static OptionalInt findFirstUnmatchedWorker(int[] jobToWorker) {
		// Returns the lowest row index still holding -1, or empty when every row is matched.
		return IntStream.range(0, jobToWorker.length)
						.filter(i -> jobToWorker[i] == -1)
						.findFirst();
	}
}
